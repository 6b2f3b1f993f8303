package com.solviren.android.commute.presenter.fragment;

import com.solviren.android.common.presenter.fragment.FragmentCallbacks;

public interface GetStartedFragmentCallbacks extends FragmentCallbacks {

    /**
     * Called when the intro button is clicked, after tracking.
     */
    void completeSetup();

}
