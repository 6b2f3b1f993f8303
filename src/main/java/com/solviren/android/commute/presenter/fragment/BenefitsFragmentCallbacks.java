/*
 * Callback that BenefitsFragment forwards a get-started click to, along with the clicked view.
 */
package com.solviren.android.commute.presenter.fragment;

import android.view.View;

import com.solviren.android.common.presenter.fragment.FragmentCallbacks;

public interface BenefitsFragmentCallbacks
    extends FragmentCallbacks
{

    public abstract void onGetStartedClicked(View view);
}
