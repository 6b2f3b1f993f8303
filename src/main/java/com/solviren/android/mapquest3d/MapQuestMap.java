/*
 * The camera and overlay calls that the map hands to app code; MapQuestMapImpl forwards each of
 * them to the surface view.
 */
package com.solviren.android.mapquest3d;

import java.util.List;

/**
 * The map's camera and overlays, as MapView.getMap() hands them out.
 */
public interface MapQuestMap {
    /** The camera position that shows all the LatLngs with the padding in pixels. */
    CameraPosition bestFit(List llList, int padding, boolean forceOriginal);

    void animateCamera(CameraPosition position, MapQuest3DSurfaceView.AnimationType animationType,
            boolean overrideQueue, int durationMs, boolean linear);

    void moveCamera(CameraPosition position, MapQuest3DSurfaceView.AnimationType animationType,
            boolean overrideQueue);

    /** A copy of the position the camera is moving to. */
    CameraPosition getTargetCameraPosition();

    void updateOverlay(Overlay overlay);

    int getMaxTextureSize();
}
