/*
 * Forwards a click on the settings cancel view to SettingsActivity.cancel, which sets
 * RESULT_CANCELED and finishes the activity.
 */
package com.solviren.android.commute.presenter.activity;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final SettingsActivity settingsActivity;

    CancelClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        settingsActivity.cancel();
    }
}
