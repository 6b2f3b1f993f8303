/*
 * Binds the legal list view found in the inflated source to LegalFragment.mListView, casting it to
 * ListView, and sets the field to null on reset.
 */
package com.solviren.android.commute.presenter.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

public class LegalFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LegalFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.legal_list_view);
    // Throws instead of leaving mListView null, because onCreateView uses it right after binding.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624030' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mListView = (ListView) view;
  }

  public static void reset(LegalFragment target) {
    target.mListView = null;
  }
}
