/*
 * Hosts the settings fragment under a custom action bar whose cancel and confirm views either
 * discard or save the settings. createIntent stores the settings model as JSON, and createFragment
 * reads it back to build the fragment. Cancel sets RESULT_CANCELED and finishes; confirm goes
 * through ConfirmClickListener to the fragment's applyChanges. When the fragment reports a save
 * through onDataSuccessfullySaved, the saved schedule endpoint goes back to the caller as JSON
 * with RESULT_OK.
 */
package com.solviren.android.commute.presenter.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solviren.android.commute.model.ScheduleEndpointModel;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.fragment.SettingsFragment;
import com.solviren.android.commute.presenter.fragment.SettingsFragmentCallbacks;
import com.solviren.android.commute.presenter.model.SettingsIntentModel;
import com.solviren.android.commute.presenter.model.json.SettingsIntentJsonReader;
import com.solviren.android.commute.presenter.model.json.SettingsIntentJsonWriter;
import com.solviren.android.commute.view.ActionBarView;
import com.solviren.android.commutedev.R;

public class SettingsActivity extends CommuteAbstractSingleFragmentActivity implements SettingsFragmentCallbacks {

    public static final int SETTINGS_ACTIVITY_REQUEST_CODE = 199;

    public static final int RESULT_LOG_OUT = 198;

    public static final String EXTRA_SETTINGS_INTENT_MODEL = "settingsIntentModel";
    /**
     * Callers read the saved schedule endpoint JSON under this key after a RESULT_OK.
     */
    public static final String EXTRA_SETTINGS_RESULT_MODEL = "scheduleEndpointModel";

    /**
     * Both listeners are built when the activity is constructed, so they already exist when
     * onCreateContentView attaches them.
     */
    private final View.OnClickListener mCancelClickListener = new CancelClickListener(this);

    private final View.OnClickListener mConfirmClickListener = new ConfirmClickListener(this);

    /**
     * Assigned in onCreate, also when a recreated activity reuses the fragment; ConfirmClickListener
     * calls it directly.
     */
    SettingsFragment mSettingsFragment;

    final void cancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public static Intent createIntent(Context context, SettingsIntentModel intentModel) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra(EXTRA_SETTINGS_INTENT_MODEL, SettingsIntentJsonWriter.getInstance().toJson(intentModel).toString());
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // The reference is kept as well as returned so the confirm listener can reach the
        // fragment.
        mSettingsFragment = SettingsFragment.newInstance((SettingsIntentModel) SettingsIntentJsonReader.getInstance().fromJson(getIntent().getExtras().getString(SettingsActivity.EXTRA_SETTINGS_INTENT_MODEL)));
        return mSettingsFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so getFragment can return the fragment the base class set up
        // there.
        mSettingsFragment = (SettingsFragment) getFragment();
    }

    @Override
    protected void onCreateContentView() {
        // The theme is set before the action bar view is built and before
        // super.onCreateContentView creates the content, so both pick up ActionBarTheme.
        setTheme(R.style.ActionBarTheme);
        ActionBarView actionBarView = new ActionBarView(this, R.layout.view_action_bar_settings, R.color.witching_hour);
        int xSmallMarginSize = getResources().getDimensionPixelSize(R.dimen.x_small_margin);
        // Only left and right get the x_small_margin padding; top and bottom stay at 0.
        actionBarView.setPadding(xSmallMarginSize, 0, xSmallMarginSize, 0);
        actionBarView.setActionBar(this, getActionBar());
        // Binds the cancel and confirm views in the settings action bar layout to their listeners.
        actionBarView.setClickListenerOnView(mCancelClickListener, R.id.view_settings_action_bar_cancel);
        actionBarView.setClickListenerOnView(mConfirmClickListener, R.id.view_settings_action_bar_confirm);
        super.onCreateContentView();
    }

    // ------------------------- INTERFACE METHODS -------------------------
    // ------------------------- INTERFACE METHODS -------------------------
    // ------------------------- INTERFACE METHODS -------------------------
    // ------------------------- INTERFACE METHODS -------------------------

    /* (non-Javadoc)
     * @see com.solviren.android.commute.presenter.fragment.SettingsFragmentCallbacks#onDataSuccessfullySaved(com.solviren.android.commute.model.ScheduleEndpointModel)
     */
    @Override
    public void onDataSuccessfullySaved(ScheduleEndpointModel scheduleEndpoint) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SETTINGS_RESULT_MODEL, JsonRw.toJson(scheduleEndpoint));
        // RESULT_OK together with the JSON under EXTRA_SETTINGS_RESULT_MODEL lets the caller read
        // back the saved schedule endpoint.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
