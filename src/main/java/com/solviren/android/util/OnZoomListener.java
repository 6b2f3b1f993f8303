/*
 * Having a single method lets the listener be written as a lambda.
 */
package com.solviren.android.util;

/**
 * Told when the scale an image overlay is drawn at changes: the overlay's name and the new
 * value.
 */
public interface OnZoomListener {
    void zoomChanged(String overlayName, float maxZoom);
}
