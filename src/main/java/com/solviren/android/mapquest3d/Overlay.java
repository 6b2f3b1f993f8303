/*
 * Base of the renderer's overlays. Subclasses set type in their constructors and add their own
 * shape fields, while this class keeps the name, points, colour, style and z-index.
 */
package com.solviren.android.mapquest3d;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.style.RenderStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Something drawn over the map by the renderer, under its name (the key): its points, a colour
 * (#RRGGBBAA) used when it has no style, and a z-index that orders it among the overlays (above
 * 10000 it draws over the labels).
 */
public abstract class Overlay {
    protected OverlayType type;

    private final String name;
    /**
     * Starts empty; setPoints keeps the given list itself and getPoints returns it, so changes
     * made through either list reach the overlay.
     */
    private List<LatLng> points = new ArrayList<LatLng>();
    /**
     * Black at full alpha, in the #RRGGBBAA form.
     */
    private String color = "#000000ff";
    private RenderStyle style;
    /**
     * Defaults to 0, which is below the 10000 mark.
     */
    private int zIndex;

    public Overlay(String key) {
        name = key;
    }

    public OverlayType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public RenderStyle getStyle() {
        return style;
    }

    public int getzIndex() {
        return zIndex;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    /** Releases what the overlay holds; a plain overlay holds nothing. */
    public void destroy() {
    }
}
