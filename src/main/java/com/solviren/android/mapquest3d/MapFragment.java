package com.solviren.android.mapquest3d;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that shows a MapView. Its listeners are told the map view once it exists (a
 * listener added later is told at once), and the fragment's resume, pause and destroy are passed
 * on to the map, which starts and stops its tile downloads with them.
 */
public class MapFragment extends Fragment {

    public interface MapInitializedListener {
        void mapInitialized(MapView mapView);
    }

    private final List<MapInitializedListener> m_listeners = new ArrayList<MapInitializedListener>();
    private MapView m_mapView;

    /** Adds the listener once; it is told the map view now if the view exists. */
    public void addMapInitializedListener(MapInitializedListener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
        if (m_mapView != null) {
            listener.mapInitialized(m_mapView);
        }
    }

    public void removeMapInitializedListener(MapInitializedListener listener) {
        m_listeners.remove(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_mapView = new MapView(getActivity());
        for (MapInitializedListener listener : new ArrayList<MapInitializedListener>(m_listeners)) {
            listener.mapInitialized(m_mapView);
        }
        return m_mapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (m_mapView != null) {
            m_mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (m_mapView != null) {
            m_mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (m_mapView != null) {
            m_mapView.onDestroy();
        }
        super.onDestroy();
    }
}
