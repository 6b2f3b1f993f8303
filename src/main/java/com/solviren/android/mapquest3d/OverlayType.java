/*
 * Set by each overlay subclass; for example, PolygonOverlay sets POLYGON.
 */
package com.solviren.android.mapquest3d;

/** The kinds of overlay the renderer draws. */
public enum OverlayType {
    POLYGON,
    LINE,
    IMAGE,
    CIRCLE
}
