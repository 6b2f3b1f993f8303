/*
 * Hosts the get-started fragment under a themed action bar. When the fragment calls completeSetup,
 * the activity returns RESULT_OK to its caller and finishes.
 */
package com.solviren.android.commute.presenter.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.solviren.android.commute.presenter.fragment.GetStartedFragment;
import com.solviren.android.commute.presenter.fragment.GetStartedFragmentCallbacks;
import com.solviren.android.commute.view.ActionBarView;
import com.solviren.android.commutedev.R;

public class GetStartedActivity extends CommuteAbstractSingleFragmentActivity implements GetStartedFragmentCallbacks {

    /**
     * Explicit intent with no extras; the caller receives RESULT_OK once setup completes.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, GetStartedActivity.class);
    }

    @Override
    public void completeSetup() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected Fragment createFragment() {
        return GetStartedFragment.newInstance();
    }

    @Override
    protected void onCreateContentView() {
        // The theme and action bar are set before the base class builds the content view.
        setTheme(R.style.ActionBarTheme);
        ActionBarView view = new ActionBarView(this);
        view.setActionBar(this, getActionBar());
        super.onCreateContentView();
    }
}
