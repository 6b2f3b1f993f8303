package com.solviren.android.commute.presenter.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.fragment.WelcomeFragment;
import com.solviren.android.commute.presenter.fragment.WelcomeFragmentCallbacks;
import com.solviren.android.commute.presenter.model.CurrentConditionsIntentModel;
import com.solviren.android.commute.presenter.model.WelcomeIntentModel;
import com.solviren.android.commute.view.ActionBarView;
import com.solviren.android.commutedev.R;

/**
 * Activity containing {@link WelcomeFragment}. From here the user proceeds to the {@link GetStartedActivity};
 * once that activity returns, this activity finishes with an OK result.
 */
public class WelcomeActivity extends CommuteAbstractSingleFragmentActivity implements WelcomeFragmentCallbacks {

    /**
     * Intent extra key for the welcome intent model, which will be set as an intent extra.
     */
    public static final String EXTRA_WELCOME_INTENT_MODEL = "welcomeIntentModel";

    /**
     * Request code for starting this activity.
     */
    public static final int REQ_WELCOME = 0;

    /**
     * Must differ from other request codes this activity uses, because onActivityResult dispatches
     * on it.
     */
    private static final int REQ_GET_STARTED = 4;

    /**
     * Set in createFragment, and updated when the user proceeds to get started.
     */
    private WelcomeIntentModel mWelcomeIntent;

    /**
     * Create an intent for this class
     *
     * @param context      the context of the calling application.
     * @param intentParams the parameters required for starting the activity.
     * @return an intent to start this activity
     */
    public static Intent createIntent(Context context, WelcomeIntentModel intentParams) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        // Serialized to JSON; createFragment reads it back with the matching reader.
        intent.putExtra(WelcomeActivity.EXTRA_WELCOME_INTENT_MODEL, JsonRw.toJson(intentParams));
        return intent;
    }

    private void launchGetStartedActivity() {
        startActivityForResult(GetStartedActivity.createIntent(this), REQ_GET_STARTED);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.solviren.android.commute.presenter.activity.
     * CommuteAbstractSingleFragmentActivity#createFragment()
     */
    @Override
    protected Fragment createFragment() {
        // Requires the extra written by createIntent, because getExtras() is null without it.
        mWelcomeIntent = JsonRw.welcomeIntentFromJson(getIntent().getExtras().getString(EXTRA_WELCOME_INTENT_MODEL));
        return WelcomeFragment.newInstance(mWelcomeIntent);
    }

    @Override
    public void goToGetStarted(CurrentConditionsIntentModel currentConditions) {
        // keep the current conditions intent chosen in the fragment
        mWelcomeIntent = mWelcomeIntent.setCurrentConditionsIntent(currentConditions);

        // now proceed to get started
        launchGetStartedActivity();
    }

    // ------------------------- OVERRIDDEN METHOD -------------------------
    // ------------------------- OVERRIDDEN METHOD -------------------------
    // ------------------------- OVERRIDDEN METHOD -------------------------
    // ------------------------- OVERRIDDEN METHOD -------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any get-started result, even a cancel, ends the welcome flow with OK; results for other
        // request codes are ignored.
        if (requestCode == REQ_GET_STARTED) {
            // whatever the get-started result, report OK and finish
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance at Back; only if it declines does the activity handle
        // it. getFragment must return a WelcomeFragment.
        boolean fragmentConsumed = ((WelcomeFragment) getFragment()).handleBackPressed();
        if (!fragmentConsumed) {
            // welcome fragment didn't consume it, so we will
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreateContentView() {
        // The theme is set before the superclass builds the content, so it applies to the inflated
        // views.
        setTheme(R.style.ActionBarTheme);
        ActionBarView actionBarView = new ActionBarView(this);
        actionBarView.setActionBar(this, getActionBar());
        super.onCreateContentView();
    }
}
