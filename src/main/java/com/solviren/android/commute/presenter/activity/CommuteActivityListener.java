/*
 * Maps each forwarded activity lifecycle callback onto the matching call on the shared
 * TrackingService singleton, so tracking starts, resumes, pauses and stops together with the
 * hosting activity.
 */
package com.solviren.android.commute.presenter.activity;

import tracker.TrackingService;

public class CommuteActivityListener implements CommuteActivityCallbacks {

    @Override
    public void onPause() {
        // Every activity calls the same singleton, so the calls from one screen and the next
        // follow each other in lifecycle order.
        TrackingService.getInstance().pause();
    }

    @Override
    public void onResume() {
        TrackingService.getInstance().resume();
    }

    @Override
    public void onStart() {
        TrackingService.getInstance().start();
    }

    @Override
    public void onStop() {
        TrackingService.getInstance().stop();
    }
}
