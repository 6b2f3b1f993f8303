package com.solviren.android.commute.view;

/**
 * Provides the public API of an Air Commute Welcome View Page.
 */
public interface WelcomeContinuePage {
    /**
     * Enables or disables the continue button. Set to true to enable it, false to disable it.
     */
    void setContinueBtnEnabled(boolean enable);
}
