/*
 * Binds SettingsFragment's views from the settings layout and wires their events to the fragment's
 * handlers. inject looks up each view by id through finder in source and throws
 * IllegalStateException if any is absent. It then either casts the view into a fragment field or
 * attaches a listener that forwards to a fragment method. reset clears the four stored view fields
 * afterwards.
 */
package com.solviren.android.commute.presenter.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

// Generated code from Butterknife. Do not modify!
public class SettingsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SettingsFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.view_vacation_controls_switch);
    // A missing view stops inject here, so views bound earlier in this method stay assigned to the
    // fragment.
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.view_vacation_controls_switch
          + "' for field 'mVacationControl' and method 'onVacationSwitchToggled' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast throws ClassCastException if the layout puts a widget that is not a Switch under
    // this id.
    target.mVacationControl = (android.widget.Switch) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override public final void onCheckedChanged(
            android.widget.CompoundButton p0,
            boolean p1
        ) {
          // p0 is the view found above, so the cast to Switch holds; the new checked state p1 is
          // dropped because onVacationSwitchToggled reads isChecked from the switch itself.
          target.onVacationSwitchToggled((android.widget.Switch) p0);
        }
      });
    view = finder.findById(source, R.id.settings_view_days_controls);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.settings_view_days_controls
          + "' for field 'mDaysOfWeekControls' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mDaysOfWeekControls = (com.solviren.android.commute.view.SettingsDaysView) view;
    view = finder.findById(source, R.id.settings_location_controls_home_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.settings_location_controls_home_view
          + "' for field 'mHomeLocationView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mHomeLocationView = (com.solviren.android.commute.view.SettingsLocationView) view;
    view = finder.findById(source, R.id.settings_location_controls_work_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.settings_location_controls_work_view
          + "' for field 'mWorkLocationView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mWorkLocationView = (com.solviren.android.commute.view.SettingsLocationView) view;
    view = finder.findById(source, R.id.settings_view_legal_link);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.settings_view_legal_link
          + "' for method 'onLegalLinkClicked' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The legal link only gets a click listener and is never stored in a field, so reset has
    // nothing to clear for it or the feedback link.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
            android.view.View p0
        ) {
          target.onLegalLinkClicked(p0);
        }
      });
    view = finder.findById(source, R.id.settings_view_send_feedback_link);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.settings_view_send_feedback_link
          + "' for method 'onSendFeedbackLinkClicked' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
            android.view.View p0
        ) {
          target.onSendFeedbackLinkClicked(p0);
        }
      });
  }

  /**
   * Only the fields are nulled; the listeners set in inject stay attached to the views.
   */
  public static void reset(SettingsFragment target) {
    target.mVacationControl = null;
    target.mDaysOfWeekControls = null;
    target.mHomeLocationView = null;
    target.mWorkLocationView = null;
  }
}
