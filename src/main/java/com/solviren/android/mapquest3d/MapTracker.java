/*
 * Keeps one padded extent and the rounded zoom it was made at. activate registers a camera
 * listener and builds the first extent, each camera change compares against both and rebuilds them
 * through track, and deactivate removes the listener.
 */
package com.solviren.android.mapquest3d;

import com.solviren.android.common.model.LatLngExtent;

/**
 * Watches the map's camera for something that covers more than the view (a traffic image): while
 * active, the handler is told a new extent, padded by paddingPx on each side, whenever the view
 * leaves the last one or the zoom level changes.
 */
public class MapTracker {

    public interface MapTrackerHandler {
        void moved(LatLngExtent extent);
    }

    private final MapView m_view;
    private final MapTrackerHandler m_handler;
    private final int m_paddingPx;
    private LatLngExtent m_extent;
    private int m_zoom;

    private final MapView.OnCameraChangeListener m_listener = new MapView.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // Because of rounding, a change from zoom 12.4 to 12.6 counts as a new level, while a
            // change from 12.6 to 13.4 does not.
            int zoom = Math.round(cameraPosition.getZoom());
            if (zoom != m_zoom || !m_extent.contains(m_view.getMapExtent())) {
                m_handler.moved(track(zoom));
            }
        }
    };

    public MapTracker(MapView view, MapTrackerHandler handler, int paddingPx) {
        m_view = view;
        m_handler = handler;
        m_paddingPx = paddingPx;
    }

    /** Starts watching; returns the padded extent of the current view. */
    public LatLngExtent activate() {
        m_view.addOnCameraChangeListener(m_listener);
        return track(Math.round(m_view.getController().getCameraPosition().getZoom()));
    }

    public void deactivate() {
        m_view.removeOnCameraChangeListener(m_listener);
    }

    private LatLngExtent track(int zoom) {
        LatLngExtent e = m_view.getMapExtent();
        // Pixels of padding become degrees at the view's degrees per pixel: a span of 0.1 degrees
        // over 1000 pixels with 100 pixels of padding gives 0.01 degrees on each side. Math.max(1,
        // ...) keeps a view that is not yet laid out from dividing by zero.
        float dLat = (e.getMaxLat() - e.getMinLat()) * m_paddingPx / Math.max(1, m_view.getHeight());
        float dLng = (e.getMaxLng() - e.getMinLng()) * m_paddingPx / Math.max(1, m_view.getWidth());
        m_extent = new LatLngExtent(e.getMinLat() - dLat, e.getMinLng() - dLng, e.getMaxLat() + dLat,
                e.getMaxLng() + dLng);
        m_zoom = zoom;
        return new LatLngExtent(m_extent);
    }
}
