/*
 * Binds a SettingsLocationView's icon, label and two input cells by id through the finder, and
 * connects a click on each cell to the view's matching handler. Every id is required: a missing
 * one ends injection with an IllegalStateException. reset nulls the four fields but leaves the
 * click listeners on the views.
 */
package com.solviren.android.commute.view;

import android.view.View;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

public class SettingsLocationView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solviren.android.commute.view.SettingsLocationView target, Object source) {
    View view;
    view = finder.findById(source, R.id.view_settings_location_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624086' for field 'mIconView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mIconView = (FontTextView) view;
    view = finder.findById(source, R.id.view_settings_location_label);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624087' for field 'mLabelView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mLabelView = (FontTextView) view;
    view = finder.findById(source, R.id.view_settings_location_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624088' for field 'mLocationCell' and method 'locationOnCLick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mLocationCell = (InputCellView) view;
    // The listener captures the final target, so a click on the location cell calls
    // target.locationOnCLick and ignores the clicked view it receives.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.locationOnCLick();
        }
      }
    );
    view = finder.findById(source, R.id.view_settings_location_time);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624089' for field 'mTimeCell' and method 'timeOnClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTimeCell = (InputCellView) view;
    // The time cell is wired the same way and calls timeOnClick.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.timeOnClick();
        }
      }
    );
  }

  /**
   * Only the fields are cleared. The cell views still hold listeners that call back into target.
   */
  public static void reset(com.solviren.android.commute.view.SettingsLocationView target) {
    target.mIconView = null;
    target.mLabelView = null;
    target.mLocationCell = null;
    target.mTimeCell = null;
  }
}
