/*
 * Binds the view pager and the circle page indicator of a BenefitsFragment from an inflated
 * hierarchy, and clears them again. inject looks up each id through the finder, throws
 * IllegalStateException at the first one that is absent, and casts the view to its field's type;
 * reset nulls both fields.
 */
package com.solviren.android.commute.presenter.fragment;

import android.view.View;

import butterknife.ButterKnife;

public class BenefitsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solviren.android.commute.presenter.fragment.BenefitsFragment target, Object source) {
    View view;
    view = finder.findById(source, 2131624014);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624014' for field 'mViewPager' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mViewPager = (android.support.v4.view.ViewPager) view;
    // When this lookup fails, mViewPager has already been assigned.
    view = finder.findById(source, 2131624015);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624015' for field 'mViewPagerIndicator' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mViewPagerIndicator = (com.viewpagerindicator.CirclePageIndicator) view;
  }

  public static void reset(com.solviren.android.commute.presenter.fragment.BenefitsFragment target) {
    target.mViewPager = null;
    target.mViewPagerIndicator = null;
  }
}
