/*
 * BenefitsPageView calls this single method when either its get-started link or its get-started
 * button is clicked.
 */
package com.solviren.android.commute.view;

import android.view.View;

public interface BenefitPageViewCallbacks {

    void onGetStartedClicked(View view);
}
