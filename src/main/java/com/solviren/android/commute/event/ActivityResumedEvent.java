/*
 * Carries the resumed activity to subscribers of this event; the reference is fixed at
 * construction and read through getActivity.
 */
package com.solviren.android.commute.event;

import android.app.Activity;

/**
 * Posted on the EventBus when an activity is resumed; the tracking SDKs set up and measure sessions from it.
 */
public class ActivityResumedEvent {

    private final Activity mActivity;

    public ActivityResumedEvent(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
