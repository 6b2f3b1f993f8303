/*
 * Lets the welcome fragment hand off to its host once the schedule is saved, passing the
 * current-conditions intent.
 */
package com.solviren.android.commute.presenter.fragment;

import com.solviren.android.common.presenter.fragment.FragmentCallbacks;
import com.solviren.android.commute.presenter.model.CurrentConditionsIntentModel;

public interface WelcomeFragmentCallbacks extends FragmentCallbacks {

    void goToGetStarted(CurrentConditionsIntentModel intentModel);
}
