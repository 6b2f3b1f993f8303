/*
 * Holds the settings of a circle overlay and tags it with the CIRCLE type. The settings are a
 * float radius, an int pixel radius with a flag for pixel mode, a stroke width and a fill flag;
 * each setter only stores its value.
 */
package com.solviren.android.mapquest3d;

public class CircleOverlay extends Overlay {
    private boolean fill;
    private float width;
    private float radius;
    private boolean usePixels;
    private int pixelRadius;

    public CircleOverlay(String key) {
        super(key);

        // New circles start filled, with pixel mode off and a pixel radius of zero, while width
        // and radius keep Java's default of zero until set.
        fill = true;
        usePixels = false;
        pixelRadius = 0;
        type = OverlayType.CIRCLE;
    }

    @Override
    public void destroy() {
        // Adds no cleanup of its own, since the primitive fields hold no resources.
        super.destroy();
    }

    public int getPixelRadius() {
        return pixelRadius;
    }

    public float getRadius() {
        return radius;
    }

    public float getWidth() {
        return width;
    }

    public boolean isFill() {
        return fill;
    }

    public boolean isPixels() {
        return usePixels;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public void setPixelRadius(int pixelRadius) {
        this.pixelRadius = pixelRadius;
    }

    public void setPixels(boolean usePixels) {
        this.usePixels = usePixels;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
