/*
 * Base class for screens with two fragments. It supplies the layout and the upper and lower
 * container ids, records a tracking event when the screen is created and when back is pressed, and
 * forwards the start, resume, pause and stop lifecycle steps to a CommuteActivityListener, which
 * drives the shared tracking service.
 */
package com.solviren.android.commute.presenter.activity;

import android.os.Bundle;

import com.solviren.android.common.presenter.activity.AbstractDoubleFragmentActivity;
import com.solviren.android.commutedev.R;

import event.TrackingEvent;

import tracker.TrackingService;

abstract class CommuteAbstractDoubleFragmentActivity extends AbstractDoubleFragmentActivity {
    /**
     * One listener per activity instance. It holds no state, so it only relays lifecycle calls.
     */
    private final CommuteActivityListener mActivityListener = new CommuteActivityListener();

    @Override
    protected int getLayout() {
        return R.layout.activity_double;
    }

    @Override
    protected int getFirstFragmentContainerId() {
        return R.id.fragment_container_upper;
    }

    @Override
    protected int getSecondFragmentContainerId() {
        return R.id.fragment_container_lower;
    }

    @Override
    public void onBackPressed() {
        // The superclass handles back first, and the exit event is recorded afterwards.
        super.onBackPressed();
        final TrackingEvent event = TrackingEvent.Factory
                .builderForNamed(this, "exit", "back_pressed")
                .build();
        TrackingService.getInstance().track(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen event is tracked after the superclass setup, once per creation, including
        // re-creation.
        final TrackingEvent event = TrackingEvent.Factory
                .builderFor(this)
                .build();
        TrackingService.getInstance().track(event);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle forward runs after the superclass call, so tracking follows the
        // activity's own transitions.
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
