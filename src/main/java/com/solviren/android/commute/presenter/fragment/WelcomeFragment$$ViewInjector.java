/*
 * Binds the welcome fragment's view pager from an inflated layout into mViewPager, throwing
 * IllegalStateException when the view is absent; reset nulls the field again.
 */
package com.solviren.android.commute.presenter.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.solviren.android.commute.view.PagingControlViewPager;
import com.solviren.android.commutedev.R;

public class WelcomeFragment$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final WelcomeFragment target, Object source) {
		View view;
		view = finder.findById(source, R.id.fragmentWelcomeViewPager);
		if (view == null) {
			throw new IllegalStateException("Required view with id '2131624042' for field 'mViewPager' was not found. If this view is optional add '@Optional' annotation.");
		}
		target.mViewPager = (PagingControlViewPager) view;
	}

	public static void reset(WelcomeFragment target) {
		target.mViewPager = null;
	}
}
