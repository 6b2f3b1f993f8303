/*
 * Stores a line overlay's stroke width, which is zero until set, and tags the overlay with the
 * LINE type, while destroy adds nothing to the base cleanup.
 */
package com.solviren.android.mapquest3d;

public class LineOverlay extends Overlay {
    private float width;

    public LineOverlay(String key) {
        super(key);
        type = OverlayType.LINE;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
