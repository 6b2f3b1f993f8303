/*
 * Three click callbacks; CurrentConditionsInfoPaneFragment casts its callbacks to this type, and
 * its action button calls onRouteClick or onInstallClick.
 */
package com.solviren.android.commute.presenter.fragment;

import com.solviren.android.common.presenter.fragment.FragmentCallbacks;

/**
 * Receives the button clicks of CurrentConditionsInfoPaneFragment.
 *
 */
public interface CurrentConditionsInfoPaneFragmentCallbacks extends FragmentCallbacks {

    public void onRouteClick();
    public void onInstallClick();
    public void onAddClick();

}
