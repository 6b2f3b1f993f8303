/*
 * Sets type to POLYGON at construction and adds a fill flag and an outline width, which starts at
 * 0.
 */
package com.solviren.android.mapquest3d;

/**
 * Polygon overlay: filled by default, or drawn as a closed outline of the given width.
 */
public class PolygonOverlay extends Overlay {
    private boolean fill = true;
    private float width;

    public PolygonOverlay(String key) {
        super(key);
        type = OverlayType.POLYGON;
    }

    public boolean isFill() {
        return fill;
    }

    public float getWidth() {
        return width;
    }
}
