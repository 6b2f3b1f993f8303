package com.solviren.android.mapquest3d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.solviren.android.common.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Marker for the device location. It listens for GPS and network fixes, moves itself and an
 * accuracy halo, and moves the camera while following is on.
 */
public class CurrentLocationMarker extends Marker implements MapView.OnFollowingChangeListener, LocationListener {
    protected MapView m_mapView;
    protected boolean m_followMode = true;
    protected boolean m_animateUpdates;
    private boolean m_enabled = false;

    private CircleOverlay m_innerHalo;
    private CircleOverlay m_outerHalo;

    private static final String LOG_TAG = "mq.mapquest3d.currentlocationmarker";
    private static final String ACCURACY_HALO_INNER = "ACCURACY_HALO_INNER";
    private static final String ACCURACY_HALO_OUTER = "ACCURACY_HALO_OUTER";
    private static final String INNER_HALO_COLOR = "#51214D66";
    private static final String OUTER_HALO_COLOR = "#51214DCC";
    /**
     * Accuracy in metres. Fixes at or below this value get no halo.
     */
    private static final float MIN_ACCURACY = 8.0f;

    public static final String GROUP_KEY = "MY_LOCATION_MARKER";

    public CurrentLocationMarker(MapView mapView) {
        super(null, "Current Location", "UNKNOWN");
        m_mapView = mapView;
        setAnchor(0.5f, 0.5f);
        setIcon(m_mapView.getResources().getDrawable(R.drawable.location_marker_purple));
        setGroupKey(GROUP_KEY);
        m_animateUpdates = false;
        m_mapView.addOnFollowingChangeListener(this);	
    }

    /**
     * Render the icon, apply the rotation specified by the heading
     * 
     * @param canvas the canvas to draw to
     * @param icon draw the marker or selected icon
     */
    private void drawMarker(Canvas canvas, Drawable icon) {
        // save and restore keep the translate and rotate from affecting later drawing on the same
        // canvas.
        canvas.save();
        canvas.translate(getScreenPosition().x, getScreenPosition().y);
        // The icon turns by the bearing relative to the map heading. For example, bearing 90 with
        // camera heading 30 rotates it 60 degrees.
        canvas.rotate(getBearing() - m_mapView.getController().getCameraPosition().getHeading());
        icon.draw(canvas);
        canvas.restore();
    }

    /**
     * Retrieve the location manager service
     * 
     * @return manager handle
     */
    private LocationManager getLocationManager() {
        return (LocationManager) m_mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Disable LocationUpdates
     */
    public void disable() {
        // Stops location updates first, then removes the marker group and both halo overlays by
        // their keys.
        removeProviders();
        m_enabled = false;
        m_mapView.removeMarkersByGroup(GROUP_KEY);
        m_mapView.removeOverlay(ACCURACY_HALO_INNER);
        m_mapView.removeOverlay(ACCURACY_HALO_OUTER);
        m_innerHalo = null;
        m_outerHalo = null;
        m_mapView.invalidate();
    }

    /**
     * Explicitly draw the current location marker.
     * 
     * @param canvas A canvas on which to draw the current location marker.
     */
    @Override
    public void draw(Canvas canvas) {
        drawMarker(canvas, icon);
    }

    /**
     * Explicitly draw the selected current location marker.
     * 
     * @param canvas A canvas on which to draw the selected current location marker.
     */
    @Override
    public void drawSelected(Canvas canvas) {
        drawMarker(canvas, selectedIcon);
    }

    /**
     * Enable LocationUpdates
     */
    public boolean enable() {
        m_enabled = true;
        // Every enable turns follow mode back on, whatever it was before.
        m_followMode = true;
        m_mapView.addMarker(this);
        // The marker is added to the map even when this returns false, meaning neither provider is
        // currently enabled.
        return registerProviders();
    }

    /**
     * Returns if the current location marker is enabled.
     * 
     * @return boolean indicating if the marker is enabled or not.
     */
    public boolean isEnabled() {
        return m_enabled;
    }
    
    /**
     * Retrieve the mFollowMode flag.
     * 
     * @return boolean mFollowMode
     */
    public boolean isFollowing() {
        return m_followMode;
    }

    /**
     * Respond to following mode change, updating the mFollowMode flag.
     * 
     * @param following boolean that describes if the view is in following mode
     */
    @Override
    public void onFollowingChange(boolean following) {
        setFollowing(following);
    }
    
    /**
     * Callback for implementing LocationListener. Executed when the location provider changes to a new MyLocation
     *
     * @param location Location object that contains the new location coordinates
     */	
    @Override
    public void onLocationChanged(Location location) {
        updateMyLocation(location);
    }

    /**
     * Callback for implementing LocationListener. Stub.
     *
     * @param provider String identifying the device's location provider
     */	
    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Callback for implementing LocationListener. Stub. 
     * 
     * @param provider String identifying the device's location provider
     */	
    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Callback for implementing LocationListener. Stub.
     *              
     * @param provider String identifying the device's location provider
     * @param status int status code, one of LocationProvider.OUT_OF_SERVICE, 
     *                      LocationProvider.TEMPORARILY_UNAVAILABLE, or LocationProvider.AVAILABLE
     * @param extras provider specific extras
     */	
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Registers both the GPS and network location providers with location listener
     * 
     * @return boolean stating if one of the two listeners is active
     */
    protected boolean registerProviders() {
        LocationManager locationManager = getLocationManager();
        // Only providers the device has are requested. Each is requested even if it is currently
        // off. The result is true if at least one of them is on.
        List<String> providers = locationManager.getAllProviders();
        boolean enabled = false;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Asks for updates at most every 2000 ms, with a minimum distance of 0 m.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            enabled = (enabled || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, this);
        }
        return enabled;
    }

    /**
     * Clean up by removing both the GPS and network location provider listeners
     */
    protected void removeProviders() {
        LocationManager locationManager = getLocationManager();
        // Removes this listener from every provider in one call.
        locationManager.removeUpdates(this);
    }
    
    /**
     * Determine if animations are displayed
     * @param bool Boolean 
     */
    public void setAnimation( boolean bool ) {
        m_animateUpdates = bool;
    }

    /**
     * Set the mFollowMode flag, called from onFollowingChange
     * @param bool
     */
    public void setFollowing(boolean bool) {
        m_followMode = bool;
    }

    /**
     * Turns following on and moves the camera to the last fix, if there is one.
     */
    public void enableFollow() {
        setFollowing(true);
        if (getLatLng() != null) {
            CameraPosition position = new CameraPosition(m_mapView.getController().getCameraPosition());
            position.setCenter(getLatLng());
            m_mapView.getController().animateCamera(position, MapQuest3DSurfaceView.AnimationType.MOVE);
        }
    }

    public void disableFollow() {
        setFollowing(false);
    }
    
    /**
     * Adds or updates accuracy halo
     * @param center the current Latitude and Longitude of the marker
     * @param accuracy the accuracy radius of the current location
     */
    protected void updateHalo(LatLng center, float accuracy) {
        // A halo is shown only when accuracy is worse than 8 m. At 8 m or better, existing halos
        // are removed and dropped, so the next large reading creates new ones.
        if (accuracy > MIN_ACCURACY) {
            // The two halos exist together or not at all. Existing ones are updated in place
            // rather than added again.
            boolean updateHalo = (m_innerHalo != null && m_outerHalo != null);
            if (!updateHalo) {
                m_innerHalo = new CircleOverlay(ACCURACY_HALO_INNER);
                m_outerHalo = new CircleOverlay(ACCURACY_HALO_OUTER);
            }
            // Both circles share one center and use the accuracy as radius. The inner circle is
            // filled; the outer one is an unfilled ring of width 0.8 in a different color.
            List<LatLng> points = new ArrayList<LatLng>();
            points.add(center);
            m_innerHalo.setPoints(points);
            m_innerHalo.setRadius(accuracy);
            m_innerHalo.setFill(true);
            m_innerHalo.setColor(INNER_HALO_COLOR);
            m_outerHalo.setPoints(points);
            m_outerHalo.setRadius(accuracy);
            m_outerHalo.setFill(false);
            m_outerHalo.setWidth(0.8f);
            m_outerHalo.setColor(OUTER_HALO_COLOR);
            // Halos already on the map are updated through the map; new ones are added through the
            // view.
            if (updateHalo) {
                m_mapView.getMap().updateOverlay(m_innerHalo);
                m_mapView.getMap().updateOverlay(m_outerHalo);
            } else {
                m_mapView.addOverlay(m_innerHalo);
                m_mapView.addOverlay(m_outerHalo);
            }
        } else if (m_outerHalo != null && m_innerHalo != null) {
            m_mapView.removeOverlay(ACCURACY_HALO_INNER);
            m_mapView.removeOverlay(ACCURACY_HALO_OUTER);
            m_outerHalo = null;
            m_innerHalo = null;
        }
    }
    
    /** 
     * Callback triggered by location change. Update the marker by moving to the location specified, 
     * drawing a halo if the accuracy is large enough to truly warrant one and notifying the location listeners
     * 
     * @param location Coordinates of the new location 
     */	
    protected void updateMyLocation(Location location) {
        // Coordinates are narrowed from double to float for LatLng.
        LatLng updatedLatLng = new LatLng((float)location.getLatitude(), (float)location.getLongitude());
        setLatLng(updatedLatLng);

        // The title records the follow state at the time of this fix.
        setTitle("Following: " + isFollowing());
        setSnippet("Accuracy: " + location.getAccuracy() + " m");

        updateHalo(updatedLatLng, location.getAccuracy());

        if (m_followMode) {
            // Starts from the current camera position and changes only the center and heading.
            CameraPosition updatedPosition = new CameraPosition(m_mapView.getController().getCameraPosition());
            updatedPosition.setCenter(updatedLatLng);
            // The camera heading follows the fix's bearing.
            updatedPosition.setHeading(location.getBearing());
            if (m_animateUpdates) {
                m_mapView.getController().animateCamera(updatedPosition, MapQuest3DSurfaceView.AnimationType.MOVE, 100);
            } else {
                m_mapView.getController().moveCamera(updatedPosition);
            }
        }
        // send latest location info to the location change listeners
        m_mapView.notifyMyLocationChangeListeners(location);
    }
}
