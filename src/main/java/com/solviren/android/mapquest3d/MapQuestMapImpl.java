/*
 * A thin adapter that holds no state besides the surface view. It passes every argument and result
 * through unchanged, so behaviour, threading and null handling are those of MapQuest3DSurfaceView.
 */
package com.solviren.android.mapquest3d;

import java.util.List;

/**
 * MapQuestMap on the map's surface view, which does the work.
 */
public class MapQuestMapImpl implements MapQuestMap {
    /**
     * Set once in the constructor and never replaced, so every call made through this map reaches
     * the same surface view.
     */
    private final MapQuest3DSurfaceView m_view;

    public MapQuestMapImpl(MapQuest3DSurfaceView view) {
        m_view = view;
    }

    @Override
    public CameraPosition bestFit(List llList, int padding, boolean forceOriginal) {
        return m_view.bestFit(llList, padding, forceOriginal);
    }

    @Override
    public void animateCamera(CameraPosition position, MapQuest3DSurfaceView.AnimationType animationType,
            boolean overrideQueue, int durationMs, boolean linear) {
        m_view.animateCamera(position, animationType, overrideQueue, durationMs, linear);
    }

    @Override
    public void moveCamera(CameraPosition position, MapQuest3DSurfaceView.AnimationType animationType,
            boolean overrideQueue) {
        m_view.moveCamera(position, animationType, overrideQueue);
    }

    @Override
    public CameraPosition getTargetCameraPosition() {
        return m_view.getTargetCameraPosition();
    }

    @Override
    public void updateOverlay(Overlay overlay) {
        m_view.updateOverlay(overlay);
    }

    @Override
    public int getMaxTextureSize() {
        return m_view.getMaxTextureSize();
    }
}
