/*
 * Groups a tile's four drawable parts and forwards visibility changes and teardown to whichever
 * parts are present. Each part is checked for null on its own, so a tile may carry any subset of
 * them, and the same fixed order is used in both methods.
 */
package com.solviren.android.mapquest3d;

import com.solviren.android.geometry.IntersectType;
import com.solviren.android.scene.CurveTextPrimitives;
import com.solviren.android.scene.GeometryPrimitives;
import com.solviren.android.scene.LineTextPrimitives;
import com.solviren.android.scene.PointTextPrimitives;

/**
 * A tile's scene: its geometry and its three kinds of label, each null when the tile has none.
 */
public class TilePrimitives {
    public GeometryPrimitives geometry;
    public LineTextPrimitives lineText;
    public CurveTextPrimitives curveText;
    public PointTextPrimitives pointText;

    /** Tells each part how the tile lies in the view, so that fully visible parts skip culling. */
    public void updateTileVisibility(IntersectType type) {
        // A missing part is skipped rather than stopping the update, so a tile with only labels
        // still gets its visibility passed on.
        if (geometry != null) {
            geometry.updateTileVisibility(type);
        }
        if (lineText != null) {
            lineText.updateTileVisibility(type);
        }
        if (curveText != null) {
            curveText.updateTileVisibility(type);
        }
        if (pointText != null) {
            pointText.updateTileVisibility(type);
        }
    }

    /** Frees the parts' GL buffers; on the GL thread only. */
    public void destroy() {
        // Each part frees its own buffers; this method only decides which parts exist. The fields
        // are left set afterwards.
        if (geometry != null) {
            geometry.destroy();
        }
        if (lineText != null) {
            lineText.destroy();
        }
        if (curveText != null) {
            curveText.destroy();
        }
        if (pointText != null) {
            pointText.destroy();
        }
    }
}
