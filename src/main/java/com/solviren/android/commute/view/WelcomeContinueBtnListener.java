package com.solviren.android.commute.view;

/**
 * Implemented by classes that have child welcome views that need to direct continue button events
 * up
 * the view hierarchy.
 */
public interface WelcomeContinueBtnListener {
    /**
     * Called when the continue button is clicked.
     */
    void continueBtnOnClick();
}
