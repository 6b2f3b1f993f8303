/*
 * Handles a click on the settings confirm view: records a tracking event built from the activity
 * and the clicked view, then asks the settings fragment to apply its changes.
 */
package com.solviren.android.commute.presenter.activity;

import android.view.View;

import event.TrackingEvent;

import tracker.TrackingService;

class ConfirmClickListener implements View.OnClickListener {

    final SettingsActivity settingsActivity;

    ConfirmClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        // Tracking comes first, so the click is recorded before the fragment starts applying
        // changes.
        final TrackingEvent trackingEvent = TrackingEvent.Factory.builderForView(settingsActivity, v).build();
        TrackingService.getInstance().track(trackingEvent);
        settingsActivity.mSettingsFragment.applyChanges();
    }
}
