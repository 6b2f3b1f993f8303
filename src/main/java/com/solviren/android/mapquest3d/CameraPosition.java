/*
 * A mutable camera value that map code passes around and compares. The constructors, copy and the
 * object setters build their own Point2 and LatLng from the arguments instead of keeping them,
 * while the getters hand out the held objects. equals and hashCode use the same five fields, so
 * two positions that differ only in frameId are equal.
 */
package com.solviren.android.mapquest3d;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.geometry.Point2;

/**
 * Where the map camera looks: the centre, the zoom level, the heading (degrees clockwise from
 * north, the direction at the top of the screen), the elevation (degrees above the horizon; 90
 * looks straight down) and the focal offset (pixels from the viewport's middle to where the centre
 * is drawn). A mutable value: equals compares those five; frameId, the renderer's frame that drew
 * it, is not part of the value.
 */
public class CameraPosition {
    /**
     * Copied by copy and by the copy constructor, but left out of equals and hashCode.
     */
    public int frameId;

    private Point2 m_focalOffset;
    private LatLng m_center;
    private float m_zoom;
    private float m_heading;
    private float m_elevation;

    public CameraPosition() {
        // The default looks straight down at LatLng (0, 0) from zoom 4, with north up and the
        // centre in the middle of the viewport.
        this(new Point2(0, 0), new LatLng(0, 0), 4.0f, 0.0f, 90.0f);
    }

    public CameraPosition(CameraPosition other) {
        copy(other);
    }

    public CameraPosition(Point2 focalOffset, LatLng center, float zoom, float heading, float elevation) {
        m_focalOffset = new Point2(focalOffset);
        m_center = new LatLng(center);
        m_zoom = zoom;
        m_heading = heading;
        m_elevation = elevation;
    }

    /**
     * Replaces every field, frameId too, so the result is a full snapshot of the other position.
     */
    public void copy(CameraPosition other) {
        m_focalOffset = new Point2(other.m_focalOffset);
        m_center = new LatLng(other.m_center);
        m_zoom = other.m_zoom;
        m_heading = other.m_heading;
        m_elevation = other.m_elevation;
        frameId = other.frameId;
    }

    public LatLng getCenter() {
        return m_center;
    }

    public void setCenter(LatLng center) {
        m_center = new LatLng(center);
    }

    public float getZoom() {
        return m_zoom;
    }

    public void setZoom(float zoom) {
        m_zoom = zoom;
    }

    public float getHeading() {
        return m_heading;
    }

    public void setHeading(float heading) {
        m_heading = heading;
    }

    public float getElevation() {
        return m_elevation;
    }

    public void setElevation(float elevation) {
        m_elevation = elevation;
    }

    public Point2 getFocalOffset() {
        return m_focalOffset;
    }

    public void setFocalOffset(Point2 focalOffset) {
        m_focalOffset = new Point2(focalOffset);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CameraPosition)) {
            return false;
        }
        CameraPosition o = (CameraPosition) obj;
        // Floats are compared with ==, so a zoom of 4.0 and one of 4.0001 make different
        // positions.
        return m_zoom == o.m_zoom && m_heading == o.m_heading && m_elevation == o.m_elevation
                && m_center.equals(o.m_center) && m_focalOffset.equals(o.m_focalOffset);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each field is mixed in by the usual multiply-by-31 step, and floats go in by their bit
        // patterns.
        result = prime * result + m_center.hashCode();
        result = prime * result + m_focalOffset.hashCode();
        result = prime * result + Float.floatToIntBits(m_zoom);
        result = prime * result + Float.floatToIntBits(m_heading);
        result = prime * result + Float.floatToIntBits(m_elevation);
        return result;
    }

    @Override
    public String toString() {
        return "CameraPosition(" + m_center + ", zoom " + m_zoom + ", heading " + m_heading + ", elevation "
                + m_elevation + ", offset " + m_focalOffset + ")";
    }
}
