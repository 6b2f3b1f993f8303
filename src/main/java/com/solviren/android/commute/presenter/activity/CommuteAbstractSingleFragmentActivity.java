/*
 * Base class for screens with one fragment, matching the two-fragment base. It names the layout
 * and the single container id, tracks creation and back presses, and forwards the start, resume,
 * pause and stop lifecycle steps to a CommuteActivityListener that controls the shared tracking
 * service.
 */
package com.solviren.android.commute.presenter.activity;

import android.os.Bundle;

import com.solviren.android.common.presenter.activity.AbstractSingleFragmentActivity;
import com.solviren.android.commutedev.R;

import event.TrackingEvent;

import tracker.TrackingService;

abstract class CommuteAbstractSingleFragmentActivity extends AbstractSingleFragmentActivity {
    /**
     * Stateless relay from this activity's lifecycle to the tracking service.
     */
    private final CommuteActivityListener mActivityListener = new CommuteActivityListener();

    @Override
    protected int getLayout() {
        return R.layout.activity_single;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.fragmentContainer;
    }

    @Override
    public void onBackPressed() {
        // The superclass call comes first and the back-pressed exit event follows it.
        super.onBackPressed();
        final TrackingEvent event = TrackingEvent.Factory
                .builderForNamed(this, "exit", "back_pressed")
                .build();
        TrackingService.getInstance().track(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracked on every creation, including re-creation after a configuration change.
        final TrackingEvent event = TrackingEvent.Factory
                .builderFor(this)
                .build();
        TrackingService.getInstance().track(event);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle forwarding happens after the superclass, keeping tracking in step with the
        // activity.
        mActivityListener.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityListener.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActivityListener.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActivityListener.onStop();
    }
}
