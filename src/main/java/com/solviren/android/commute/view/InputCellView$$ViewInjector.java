/*
 * Binds an InputCellView's icon and edit views to its fields by id, looking each id up in the
 * given source through the finder, and clears both fields again on reset. Each lookup is required:
 * a missing id stops injection with an IllegalStateException, and a view of another type fails the
 * cast.
 */
package com.solviren.android.commute.view;

import android.view.View;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

public class InputCellView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solviren.android.commute.view.InputCellView target, Object source) {
    View view;
    view = finder.findById(source, R.id.input_cell_small_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624067' for field 'mIconView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mIconView = (FontTextView) view;
    view = finder.findById(source, R.id.input_cell_edit_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624068' for field 'mEditView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mEditView = (FontTextView) view;
  }

  /**
   * After this, any InputCellView method that reaches either field throws a NullPointerException
   * until inject runs again.
   */
  public static void reset(com.solviren.android.commute.view.InputCellView target) {
    target.mIconView = null;
    target.mEditView = null;
  }
}
