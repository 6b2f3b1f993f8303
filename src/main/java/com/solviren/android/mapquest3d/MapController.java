/*
 * Turns high-level map commands into CameraPosition changes on the map object reached through
 * MapView.getMap(). Most commands read the map's target camera position, change its centre, zoom,
 * heading or elevation, then either jump with moveCamera or animate with animateCamera, using 500
 * ms by default. Fits to a coordinate list or to an extent go through the map's bestFit, which
 * computes the position to move or animate to.
 */
package com.solviren.android.mapquest3d;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.model.LatLngExtent;
import com.solviren.android.scene.CameraNode;

import java.util.ArrayList;
import java.util.List;

public class MapController {

    private static final int ANIMATION_TIME_MS = 500;
    public static final String LOG_TAG = "mq.mapcontrolller";

    private MapView m_view;

    public MapController(MapView view) {
        m_view = view;
    }

    /**
     * Animated counterpart of moveBestFit; both pass the coordinates, padding and forceOriginal
     * through to bestFit unchanged.
     */
    public void animateBestFit(List coordinates, int paddingFeet, boolean forceOriginal) {
        CameraPosition pos = m_view.getMap().bestFit(coordinates, paddingFeet, forceOriginal);
        animateCamera(pos, MapQuest3DSurfaceView.AnimationType.MOVE, ANIMATION_TIME_MS);
    }

    /**
     * Both overloads forward the same two true flags to the map; only the duration differs.
     */
    public void animateCamera(CameraPosition position, MapQuest3DSurfaceView.AnimationType animate) {
        m_view.getMap().animateCamera(position, animate, true, ANIMATION_TIME_MS, true);
    }

    public void animateCamera(CameraPosition position, MapQuest3DSurfaceView.AnimationType animate, int timeMs) {
        m_view.getMap().animateCamera(position, animate, true, timeMs, true);
    }

    /**
     * Same steps as setMapRotation: change the heading only, then animate with the ROTATE type.
     */
    public void animateRotation(float degrees) {
        CameraPosition position = getCameraPosition();
        position.setHeading(degrees);
        animateCamera(position, MapQuest3DSurfaceView.AnimationType.ROTATE, ANIMATION_TIME_MS);
    }

    public void animateTo(LatLng point) {
        CameraPosition position = getCameraPosition();
        position.setCenter(point);
        animateCamera(position, MapQuest3DSurfaceView.AnimationType.MOVE, ANIMATION_TIME_MS);
    }

    /**
     * Fits all four corners of the box; for lat 40 to 41 and lng -77 to -76, they are (41,-76),
     * (40,-77), (40,-76) and (41,-77).
     */
    public void animateToExtent(LatLngExtent box, int padding) {
        List<LatLng> list = new ArrayList<>();
        list.add(new LatLng(box.getMaxLat(), box.getMaxLng()));
        list.add(new LatLng(box.getMinLat(), box.getMinLng()));
        list.add(new LatLng(box.getMinLat(), box.getMaxLng()));
        list.add(new LatLng(box.getMaxLat(), box.getMinLng()));
        CameraPosition pos = m_view.getMap().bestFit(list, padding, false);

        animateCamera(pos, MapQuest3DSurfaceView.AnimationType.MOVE, ANIMATION_TIME_MS);
    }

    public CameraPosition getCameraPosition() {
        return m_view.getMap().getTargetCameraPosition();
    }

    public int getZoom() {
        // Truncates the fractional zoom, so 15.7 gives 15, while zoomIn and zoomOut round it.
        return (int)getCameraPosition().getZoom();
    }

    public void moveBestFit(List coordinates, int paddingFeet, boolean forceOriginal) {
        CameraPosition pos = m_view.getMap().bestFit(coordinates, paddingFeet, forceOriginal);
        moveCamera(pos);
    }

    public void moveCamera(CameraPosition position) {
        m_view.getMap().moveCamera(position, MapQuest3DSurfaceView.AnimationType.MOVE, false);
    }

    public void moveCenterZoom(LatLng point, float zoom) {
        CameraPosition position = getCameraPosition();
        position.setCenter(point);
        position.setZoom(zoom);
        moveCamera(position);
    }

    public void scrollBy(int xPixels, int yPixels) {
    }

    public void setCenter(LatLng point) {
        CameraPosition position = getCameraPosition();
        position.setCenter(point);
        moveCamera(position);
    }

    public void setMapRotation(float degrees) {
        CameraPosition position = getCameraPosition();
        position.setHeading(degrees);
        animateCamera(position, MapQuest3DSurfaceView.AnimationType.ROTATE, ANIMATION_TIME_MS);
    }

    public void setViewType(int viewType) {
        CameraPosition pos = getCameraPosition();
        // Toggles the elevation: a value above 85 degrees goes to 45, and anything else goes to
        // 90, so 90 becomes 45, while 45 and 85 both become 90.
        if (pos.getElevation() > 85) {
            pos.setElevation(45f);
        } else {
            pos.setElevation(90f);
        }
        animateCamera(pos, MapQuest3DSurfaceView.AnimationType.VIEW_TYPE_CHANGE, ANIMATION_TIME_MS);
    }

    /**
     * Jumps without animation, unlike zoomIn and zoomOut.
     */
    public void setZoom(int zoomLevel) {
        CameraPosition position = getCameraPosition();
        position.setZoom(zoomLevel);
        moveCamera(position);
    }

    public void stopAnimation(boolean jump) {

    }

    public void stopPanning() {

    }

    public boolean zoomIn() {
        CameraPosition pos = getCameraPosition();
        // Rounds before stepping, so 14.4 zooms to 15 and 14.6 to 16; at the maximum level it
        // returns false without animating.
        int currentZoomLevel = (int)Math.round(pos.getZoom());
        if (currentZoomLevel < CameraNode.getMaxZoomLevel()) {
            currentZoomLevel++;
            pos.setZoom(currentZoomLevel);
            animateCamera(pos, MapQuest3DSurfaceView.AnimationType.ZOOM, ANIMATION_TIME_MS);
            return true;
        }
        return false;
    }

    public boolean zoomInFixing(int xPixel, int yPixel) {
        return false;   //do nothing
    }

    public boolean zoomOut() {
        CameraPosition pos = getCameraPosition();
        // Rounds before stepping, so 14.6 zooms to 14; at the minimum level it returns false
        // without animating.
        int currentZoomLevel = (int)Math.round(pos.getZoom());

        if (currentZoomLevel > CameraNode.getMinZoomLevel()) {
            currentZoomLevel--;
            pos.setZoom(currentZoomLevel);
            animateCamera(pos, MapQuest3DSurfaceView.AnimationType.ZOOM, ANIMATION_TIME_MS);
            return true;
        }
        return false;

    }

    public boolean zoomOutFixing(int xPixel, int yPixel) {
        return false;   //do nothing
    }

    /**
     * Same four-corner fit as animateToExtent, but it jumps instead of animating.
     */
    public void zoomToExtent(LatLngExtent box, int paddingFeet) {
        List<LatLng> list = new ArrayList<>();
        list.add(new LatLng(box.getMaxLat(), box.getMaxLng()));
        list.add(new LatLng(box.getMinLat(), box.getMinLng()));
        list.add(new LatLng(box.getMinLat(), box.getMaxLng()));
        list.add(new LatLng(box.getMaxLat(), box.getMinLng()));
        CameraPosition cameraPosition = m_view.getMap().bestFit(list, paddingFeet, false);
        moveCamera(cameraPosition);
    }
}
