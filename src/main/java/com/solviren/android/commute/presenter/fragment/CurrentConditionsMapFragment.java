/*
 * Draws a schedule endpoint's work and home places, an optional current location and an optional
 * route on a map whose MapFragment is added to this fragment's container and retained.
 * onCreateView reads the intent model from the arguments and calls update, which stores the
 * endpoint and calls updateMarkers. updateMarkers does nothing until MapInitializedHandler sets
 * mMapView, and then polls every 100 ms until the map fragment is resumed. Once drawn, the markers
 * and route points together set the camera's best fit.
 */
package com.solviren.android.commute.presenter.fragment;

import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.solviren.android.common.presenter.fragment.AbstractFragment;
import com.solviren.android.common.util.ParamUtil;
import com.solviren.android.commute.model.PlaceModel;
import com.solviren.android.commute.model.ScheduleEndpointModel;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.model.CurrentConditionsIntentModel;
import com.solviren.android.commutedev.R;
import com.solviren.android.mapquest3d.CameraPosition;
import com.solviren.android.mapquest3d.MapFragment;
import com.solviren.android.mapquest3d.MapQuest3DSurfaceView;
import com.solviren.android.mapquest3d.MapView;
import com.solviren.android.mapquest3d.Marker;

import event.TrackingEvent;

import java.util.ArrayList;
import java.util.List;

import tracker.TrackingService;

/**
 * Shows the work and home places, and optionally the current location and a route, on a map.
 * <p/>
 * NOTE that this class will be instantiated by the Android infrastructure with its default constructor. You will lose
 * all members if this thing is ever expelled from memory. Make sure to deal with partial teardown of the fragment in
 * your lifecycle callbacks.
 */
public class CurrentConditionsMapFragment extends AbstractFragment {

    /**
     * Package-private because MapInitializedHandler assigns it. It stays null until the map
     * reports it is initialized, and updateMarkers treats null as not ready.
     */
    MapView mMapView;

    protected View mMapFragmentContainer;

    private ScheduleEndpointModel mScheduleEndpoint;

    private MapFragment mMapFragment;

    /**
     * Markers currently on the map, in the order work, home, then the current location if it is
     * shown.
     */
    private List<Marker> mMarkers = new ArrayList<Marker>();

    private List mRouteShape = new ArrayList();

    /**
     * When non-null, updateMarkers adds a location marker after the work and home markers.
     */
    private PlaceModel mCurrentLocation = null;

    /**
     * Markers are removed from the map only when the map view exists, but the list is replaced
     * either way, so later code never sees old entries.
     */
    private void clearMarkers() {
        if (mMapView != null && mMarkers != null) {
            for (Marker marker : mMarkers) {
                mMapView.removeMarker(marker);
            }
        }
        mMarkers = new ArrayList<Marker>();
    }

    /**
     * Uses the place name as the title and the geo value's string as the snippet; returns null for
     * a null place.
     */
    private static Marker createLocationMarker(PlaceModel place, Drawable icon) {
        Marker marker = null;
        if (place != null) {
            marker = new Marker(place.getGeo(), place.getName(), place.getGeo().toString());
            marker.setIcon(icon);
        }

        return marker;
    }

    /**
     * Unlike createLocationMarker, uses the street address as the title and the locality as the
     * snippet.
     */
    private static Marker createMarker(PlaceModel place, Drawable icon) {
        Marker marker = null;
        if (place != null) {
            marker = new Marker(place.getGeo(), place.getAddress().getStreetAddress(), place
                                  .getAddress().getAddressLocality());
            marker.setIcon(icon);
        }

        return marker;
    }

    /**
     * Copies the route so mRouteShape stays unchanged, then appends each marker's position; a
     * 10-point route with work, home and location markers gives 13 points.
     */
    private List getMapShape() {
        List mapShape = new ArrayList(mRouteShape);
        for (Marker marker : mMarkers) {
            mapShape.add(marker.getLatLng());
        }
        return mapShape;
    }

    /**
     * The arguments bundle survives re-creation through the default constructor. onCreateView
     * reads the JSON back under the same key, so both keys must match.
     */
    public static CurrentConditionsMapFragment newInstance(CurrentConditionsIntentModel intentModel) {
        Bundle extras = new Bundle();
        extras.putString("currentConditionsIntentModel", JsonRw.toJson(intentModel));
        CurrentConditionsMapFragment instance = new CurrentConditionsMapFragment();
        instance.setArguments(extras);
        return instance;
    }

    /**
     * Keeps the target camera position but sets its heading to 0, so the map points north.
     */
    private void setNorthUpOrientation() {
        CameraPosition cameraPosition = mMapView.getMap().getTargetCameraPosition();
        cameraPosition.setHeading(0.f);
        mMapView.getMap().animateCamera(cameraPosition, MapQuest3DSurfaceView.AnimationType.NONE, false, 0, true);
    }

    /**
     * Needs mMapView. Fits the route and markers inside the commute_map_bestfit_padding dimension,
     * then resets the heading.
     */
    private void updateMapBounds() {
        mMapView.getController().moveBestFit(getMapShape(), getResources().getDimensionPixelSize(R.dimen.commute_map_bestfit_padding), false);
        setNorthUpOrientation();
    }

    final void updateMarkers() {
        /**
         * If our state is not consistent with the data we need yet,
         * skip this update for now.
         */
        if(mMapView != null) {
            // Until the map fragment is resumed, a retry is posted on the map view every 100 ms,
            // and each retry checks both conditions again.
            if (mMapFragment.isResumed()) {
                PlaceModel work = mScheduleEndpoint.getWorkPlace();
                PlaceModel home = mScheduleEndpoint.getHomePlace();

                // If either place is invalid, the previous markers are left on the map unchanged.
                if (!(work.isValid() && home.isValid()) ) {
                    return;
                } else {
                    // remove any previous markers
                    clearMarkers();


                    Marker workMarker = createMarker(work, getResources().getDrawable(R.drawable.work_poi_icon));
                    mMapView.addMarker(workMarker);
                    mMarkers.add(workMarker);

                    Marker homeMarker = createMarker(home, getResources().getDrawable(R.drawable.home_poi_icon));
                    mMapView.addMarker(homeMarker);
                    mMarkers.add(homeMarker);

                    if (mCurrentLocation != null) {
                        Marker locationMarker = createLocationMarker(mCurrentLocation, getResources().getDrawable(R.drawable.cm_android_gps_locator));
                        mMapView.addMarker(locationMarker);
                        mMarkers.add(locationMarker);
                    }

                    updateMapBounds();
                }
            }
            // The map fragment is not resumed yet, so retry shortly.
            else {
                final CurrentConditionsMapFragment cf = this;
                mMapView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cf.updateMarkers();
                    }
                }, 100);
            }

        }
    }

    /**
     * routePoints must not be null and the map view must be ready. The view is refit to the route
     * plus markers whether or not pedestrian is set.
     */
    public void addRouteHighlight(List routePoints, List trafficSegments, boolean pedestrian) {
        ParamUtil.validateParamNotNull(routePoints);
        // Kept by reference so that later marker refreshes also fit the camera to the route.
        mRouteShape = routePoints;
        mMapView.addRouteHighlight(routePoints, trafficSegments, pedestrian);
        // Sends a display_route tracking event on every call.
        TrackingService.getInstance().track(TrackingEvent.Factory.builderForNamed(getActivity(), "display_route").build());

        updateMapBounds();
    }

    public void hideCurrentLocation() {
        // Refreshes only when a location was shown; the rebuild then leaves out the location
        // marker.
        if(mCurrentLocation != null) {
            mCurrentLocation = null;
            updateMarkers();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_current_conditions_map, container, false);

        ButterKnife.inject(this, view);

        // Looks for an existing map fragment in the container first, so a retained one is reused
        // instead of a second being added.
        FragmentManager fm = getFragmentManager();
        mMapFragment = (MapFragment) fm.findFragmentById(R.id.fragmentCurrentConditionsMapFragmentContainer);
        if (mMapFragment == null) {
            mMapFragment = new MapFragment();
            mMapFragment.setTargetFragment(this, 0);
            mMapFragment.setRetainInstance(true);
            fm.beginTransaction()
              .add(R.id.fragmentCurrentConditionsMapFragmentContainer, mMapFragment)
              .commit();
        }

        // The listener is added on every onCreateView, including after re-creation, and removed in
        // onDestroyView, so the retained map fragment holds no destroyed fragment.
        mMapFragment.addMapInitializedListener(mMapInitializedListener);

        // If the map is not ready yet, this only stores the endpoint; the markers are drawn once
        // MapInitializedHandler calls updateMarkers.
        update(JsonRw.currentConditionsIntentFromJson(getArguments().getString("currentConditionsIntentModel")));

        return view;
    }

    @Override
    public void onDestroyView() {
        mMapFragment.removeMapInitializedListener(mMapInitializedListener);
        super.onDestroyView();
    }

    public void showCurrentLocation(PlaceModel location) {
        // A null location is ignored and any shown location stays; hideCurrentLocation removes it.
        if(location != null) {
            mCurrentLocation = location;
            updateMarkers();
        }
    }

    public void update(CurrentConditionsIntentModel intent) {
        mScheduleEndpoint = intent.getScheduleEndpoint();
        updateMarkers();
    }

    /**
     * Holds a reference to this fragment. The same instance is added in onCreateView and removed
     * in onDestroyView, so the removal matches the add.
     */
    private final MapFragment.MapInitializedListener mMapInitializedListener = new MapInitializedHandler(this);

}
