/*
 * Sets a click listener on the view-current-conditions button in the inflated layout that calls
 * the target's onViewCurrentConditionsButtonClicked with the clicked view.
 */
package com.solviren.android.commute.presenter.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

public class GetStartedFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GetStartedFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.view_current_conditions_button);
    // Throws because this binding is required and not marked optional.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624027' for method 'onViewCurrentConditionsButtonClicked' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(View p0) {
          target.onViewCurrentConditionsButtonClicked(p0);
        }
      });
  }

  /**
   * Nothing to clear, since no field of the target is bound; the listener stays on the view.
   */
  public static void reset(GetStartedFragment target) {
  }
}
