/*
 * Binds the seven views of CurrentConditionsInfoPaneFragment from an inflated hierarchy, and
 * clears them again. inject asks the finder for each id in the order the fields are listed, throws
 * IllegalStateException at the first id that is absent, and casts the found view to its field's
 * type; reset sets every one of those fields to null. ButterKnife.inject in the fragment's
 * onCreateView is what reaches inject, so the fields are usable only after the view has been
 * created.
 */
package com.solviren.android.commute.presenter.fragment;

import android.view.View;

import butterknife.ButterKnife;

public class CurrentConditionsInfoPaneFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solviren.android.commute.presenter.fragment.CurrentConditionsInfoPaneFragment target, Object source) {
    View view;
    // Lookups stop at the first failure, so if, say, the third id is absent, mTitleView and
    // mTitleDivider are already assigned when the exception is thrown.
    view = finder.findById(source, 2131624017);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624017' for field 'mTitleView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitleView = (com.solviren.android.commute.view.FontTextView) view;
    view = finder.findById(source, 2131624018);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624018' for field 'mTitleDivider' was not found. If this view is optional add '@Optional' annotation.");
    }
    // No cast here: mTitleDivider is a plain View, so any view class found under this id is
    // accepted.
    target.mTitleDivider = view;
    view = finder.findById(source, 2131624019);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624019' for field 'mTrafficMessageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTrafficMessageView = (com.solviren.android.commute.view.FontTextView) view;
    view = finder.findById(source, 2131624021);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624021' for field 'mNavigationMessagePrimaryView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mNavigationMessagePrimaryView = (com.solviren.android.commute.view.FontTextView) view;
    view = finder.findById(source, 2131624023);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624023' for field 'mNavigationMessageSecondaryView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mNavigationMessageSecondaryView = (com.solviren.android.commute.view.FontTextView) view;
    view = finder.findById(source, 2131624020);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624020' for field 'mRouteOriginDestinationView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mRouteOriginDestinationView = (com.solviren.android.commute.view.RouteOriginDestinationView) view;
    view = finder.findById(source, 2131624022);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624022' for field 'mActionButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mActionButton = (com.solviren.android.commute.view.FontTextView) view;
  }

  /**
   * After reset, updateUi, enableActionButton and isDisplayingData would dereference null fields,
   * so they must not run until inject binds the views again.
   */
  public static void reset(com.solviren.android.commute.presenter.fragment.CurrentConditionsInfoPaneFragment target) {
    target.mTitleView = null;
    target.mTitleDivider = null;
    target.mTrafficMessageView = null;
    target.mNavigationMessagePrimaryView = null;
    target.mNavigationMessageSecondaryView = null;
    target.mRouteOriginDestinationView = null;
    target.mActionButton = null;
  }
}
