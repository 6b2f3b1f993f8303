/*
 * Hosts the benefits fragment in a single-fragment screen. When the fragment reports a "get
 * started" click, it records a view-based tracking event and finishes with RESULT_OK, so the
 * caller learns that the user went on.
 */
package com.solviren.android.commute.presenter.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.solviren.android.commute.presenter.fragment.BenefitsFragment;
import com.solviren.android.commute.presenter.fragment.BenefitsFragmentCallbacks;

import event.TrackingEvent;

import tracker.TrackingService;

public class BenefitsActivity extends CommuteAbstractSingleFragmentActivity implements BenefitsFragmentCallbacks {

    /**
     * Builds an explicit intent for this screen. The result is only set when get-started is
     * clicked.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, BenefitsActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return BenefitsFragment.newInstance();
    }

    @Override
    public void onGetStartedClicked(View source) {
        final TrackingEvent event = TrackingEvent.Factory
                .builderForView(this, source)
                .build();
        TrackingService.getInstance().track(event);

        // A back press leaves without RESULT_OK, so the caller can tell the two exits apart.
        setResult(RESULT_OK);
        finish();
    }
}
