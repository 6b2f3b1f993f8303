/*
 * Binds the eight child views of a RouteOriginDestinationView, three icon texts, two arrow images
 * and three time texts, into the view's protected fields, looking each id up in the source through
 * the given finder. Every binding is required: a missing id stops injection with an
 * IllegalStateException that names the field, and fields assigned before it stay set. reset undoes
 * the binding by nulling every field.
 */
package com.solviren.android.commute.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

public class RouteOriginDestinationView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.solviren.android.commute.view.RouteOriginDestinationView target, Object source) {
    View view;
    // The lookups run one after another through the shared local view. Each result is cast
    // straight to the field's type, so a view of another type under that id fails with a
    // ClassCastException.
    view = finder.findById(source, R.id.start_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624075' for field 'mStartIconView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mStartIconView = (FontTextView) view;
    view = finder.findById(source, R.id.car_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624076' for field 'mCarIconView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCarIconView = (FontTextView) view;
    view = finder.findById(source, R.id.end_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624077' for field 'mEndIconView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mEndIconView = (FontTextView) view;
    view = finder.findById(source, R.id.arrow_back);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624078' for field 'mArrowBack' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The two arrow ids must resolve to ImageView, unlike the icon ids above, which must resolve
    // to FontTextView.
    target.mArrowBack = (ImageView) view;
    view = finder.findById(source, R.id.arrow_front);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624079' for field 'mArrowFront' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mArrowFront = (ImageView) view;
    view = finder.findById(source, R.id.start_time);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624080' for field 'mStartTimeView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mStartTimeView = (TextView) view;
    view = finder.findById(source, R.id.end_time);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624082' for field 'mEndTimeView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mEndTimeView = (TextView) view;
    // This is the text view that the target rewrites on each one-minute refresh of the updated
    // time.
    view = finder.findById(source, R.id.updated_time);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131624081' for field 'mUpdatedTimeView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mUpdatedTimeView = (TextView) view;
  }

  /**
   * After reset, inject must run again before updateUi or a pending timestamp refresh reaches
   * these fields.
   */
  public static void reset(com.solviren.android.commute.view.RouteOriginDestinationView target) {
    target.mStartIconView = null;
    target.mCarIconView = null;
    target.mEndIconView = null;
    target.mArrowBack = null;
    target.mArrowFront = null;
    target.mStartTimeView = null;
    target.mEndTimeView = null;
    target.mUpdatedTimeView = null;
  }
}
