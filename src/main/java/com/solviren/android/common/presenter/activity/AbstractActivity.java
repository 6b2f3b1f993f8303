package com.solviren.android.common.presenter.activity;

import android.app.Activity;

/**
 * Base of the app's activities.
 */
public abstract class AbstractActivity extends Activity {
}
