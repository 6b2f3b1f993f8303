/*
 * The injector attaches this listener to the get-started button; it forwards each click to the
 * page's onGetStartedButtonClicked.
 */
package com.solviren.android.commute.view;

import android.view.View;

final class BenefitsPageView$$ViewInjector$2 implements View.OnClickListener {
  final BenefitsPageView val$target;

  BenefitsPageView$$ViewInjector$2(BenefitsPageView target) {
    this.val$target = target;
  }

  public final void onClick(View view) {
    this.val$target.onGetStartedButtonClicked(view);
  }
}
