/*
 * The injector attaches this listener to the get-started link; it forwards each click to the
 * page's onGetStartedLinkClicked.
 */
package com.solviren.android.commute.view;

import android.view.View;

final class BenefitsPageView$$ViewInjector$1 implements View.OnClickListener {
  final BenefitsPageView val$target;

  BenefitsPageView$$ViewInjector$1(BenefitsPageView target) {
    this.val$target = target;
  }

  public final void onClick(View view) {
    this.val$target.onGetStartedLinkClicked(view);
  }
}
