/*
 * A FrameLayout made with the map view's context; it takes only the context and does not keep the
 * map view.
 */
package com.solviren.android.mapquest3d;

import android.view.View;
import android.widget.FrameLayout;

/**
 * The map's annotation layer for a marker's info window. The map canvas hides it when it closes
 * the info windows.
 */
public class AnnotationView extends FrameLayout {

    public AnnotationView(MapView mapView) {
        super(mapView.getContext());
    }

    /**
     * Clearing the children and setting GONE leaves nothing drawn and no layout space used.
     */
    public void hide() {
        removeAllViews();
        setVisibility(View.GONE);
    }
}
