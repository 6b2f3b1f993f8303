/*
 * Shows the legal fragment under a custom action bar whose close button ends the activity with
 * RESULT_CANCELED. The action bar uses its own layout and color, with horizontal padding taken
 * from a dimension resource.
 */
package com.solviren.android.commute.presenter.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.solviren.android.common.presenter.fragment.FragmentCallbacks;
import com.solviren.android.commute.presenter.fragment.LegalFragment;
import com.solviren.android.commute.view.ActionBarView;
import com.solviren.android.commutedev.R;

/**
 * Commute legal activity.
 */
public class LegalActivity extends CommuteAbstractSingleFragmentActivity implements FragmentCallbacks {

    /**
     * Request code a caller can pass when starting this activity for a result.
     */
    public static final int LEGAL_ACTIVITY_REQUEST_CODE = 299;

    private final View.OnClickListener mCloseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            closeActivity();
        }
    };

    /**
     * Always returns RESULT_CANCELED, so the caller receives no data from this screen.
     */
    final void closeActivity() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, LegalActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return LegalFragment.newInstance();
    }

    @Override
    protected void onCreateContentView() {
        setTheme(R.style.ActionBarTheme);

        ActionBarView view = new ActionBarView(this, R.layout.view_action_bar_legal, R.color.witching_hour);

        // The same pixel padding is applied on the left and right, and none on the top and bottom.
        int horizontalPaddingPixels = getResources().getDimensionPixelSize(R.dimen.x_small_margin);
        view.setPadding(horizontalPaddingPixels, 0, horizontalPaddingPixels, 0);

        view.setActionBar(this, getActionBar());
        // Wires the close view in the action bar layout to closeActivity.
        view.setClickListenerOnView(mCloseClickListener, R.id.view_settings_action_bar_close);
        super.onCreateContentView();
    }
}
