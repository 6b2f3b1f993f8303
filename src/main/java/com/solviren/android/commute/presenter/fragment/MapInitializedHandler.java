/*
 * Handles the map becoming ready for one CurrentConditionsMapFragment. If the fragment still has
 * callbacks, it stores the map view in the fragment, reports the provider settings, hides the
 * built-in map controls, draws markers, then reports initialization.
 */
package com.solviren.android.commute.presenter.fragment;

import com.solviren.android.commute.app.App;
import com.solviren.android.mapquest3d.MapFragment;
import com.solviren.android.mapquest3d.MapView;

class MapInitializedHandler implements MapFragment.MapInitializedListener {

    final CurrentConditionsMapFragment fragment;

    MapInitializedHandler(CurrentConditionsMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void mapInitialized(MapView mapView) {
        // Without callbacks, mMapView is never set, so updateMarkers keeps doing nothing.
        if (fragment.getCallbacks() != null) {
            fragment.mMapView = mapView;
            String searchAheadUrl = App.getInstance().getMapProviderConfig().getSearchAheadUrl();
            String geocodeUrl = App.getInstance().getMapProviderConfig().getReverseGeocodeUrl();
            String apiKey = App.getInstance().getMapProvider().getApiKey();
            ((CurrentConditionsMapFragmentCallbacks) fragment.getCallbacks()).onMapProviderInfoChanged(searchAheadUrl, geocodeUrl, apiKey);
            /**
             * Hide the map's built-in controls and overlays.
             */
            fragment.mMapView.setTermsShown(false);
            fragment.mMapView.setMyLocationButtonEnabled(false);
            fragment.mMapView.setPerspectiveButtonEnabled(false);
            fragment.mMapView.setCompassEnabled(false);
            fragment.mMapView.setLogoShown(false);
            // Runs after mMapView is set, so any place data stored before initialization is drawn
            // now.
            fragment.updateMarkers();

            ((CurrentConditionsMapFragmentCallbacks) fragment.getCallbacks()).onMapInitialized(App.getInstance().getMapProvider());
        }
    }
}
