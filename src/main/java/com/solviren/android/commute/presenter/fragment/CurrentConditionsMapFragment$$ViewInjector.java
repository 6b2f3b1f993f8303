/*
 * Binds the map container view found in the inflated source to the target's mMapFragmentContainer,
 * and clears that field again on reset.
 */
package com.solviren.android.commute.presenter.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

public class CurrentConditionsMapFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CurrentConditionsMapFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.fragmentCurrentConditionsMapFragmentContainer);
    // A missing container throws at once instead of leaving the field null, because the binding is
    // not marked optional.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624024' for field 'mMapFragmentContainer' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mMapFragmentContainer = view;
  }

  public static void reset(CurrentConditionsMapFragment target) {
    target.mMapFragmentContainer = null;
  }
}
