package com.solviren.android.commute.services;

// =========================================================================================
// Interfaces.
// =========================================================================================

/**
 * Interface for classes which can repeat requests.
 */
public interface RequestRepeater {
    /**
     * Returns whether this repeater is active (actively making repeated requests).
     */
    public boolean isActive();

    /**
     * Start repeating requests.
     */
    public void startUpdates();

    /**
     * Stop repeating requests.
     */
    public void stopUpdates();
}
