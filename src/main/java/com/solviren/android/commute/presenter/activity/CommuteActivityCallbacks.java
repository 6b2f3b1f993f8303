/*
 * Lifecycle hooks that the base activities forward to a listener.
 */
package com.solviren.android.commute.presenter.activity;

interface CommuteActivityCallbacks {
    public void onPause();
    public void onResume();
    public void onStart();
    public void onStop();
}
