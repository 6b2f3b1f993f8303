/*
 * Wires a WelcomeEditCommuteView to its layout. For the location entry, the commute time entry and
 * the continue button, it finds each view, stores it in the target's field and attaches a click
 * listener that forwards to the target's matching handler. A missing view raises
 * IllegalStateException naming both the field and the handler. reset nulls only the fields and
 * does not touch the click listeners set on the views.
 */
package com.solviren.android.commute.view;

import android.view.View;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

public class WelcomeEditCommuteView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final WelcomeEditCommuteView target, Object source) {
        View view;
        view = finder.findById(source, R.id.view_welcome_edit_location);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131624098' for field 'mLocationEdit' and method 'locationEditOnClick' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mLocationEdit = (CommuteEditView)view;
        // The anonymous listener holds on to the target, which is why the parameter is final; each
        // click calls locationEditOnClick, which passes it on to the target's own listener.
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public final void onClick(View p0) {
                    target.locationEditOnClick();
                }
            });
        view = finder.findById(source, R.id.view_welcome_edit_time);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131624099' for field 'mTimeEdit' and method 'commuteEditOnClick' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mTimeEdit = (CommuteEditView)view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public final void onClick(View p0) {
                    target.commuteEditOnClick();
                }
            });
        view = finder.findById(source, R.id.includeWelcomeContinueBtn);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131624043' for field 'mContinueBtn' and method 'continueBtnOnClick' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The continue button is kept as a FontTextView so the page can later enable or disable it
        // through setContinueBtnEnabled.
        target.mContinueBtn = (FontTextView)view;
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public final void onClick(View p0) {
                    target.continueBtnOnClick();
                }
            });
    }

    public static void reset(WelcomeEditCommuteView target) {
        target.mLocationEdit = null;
        target.mTimeEdit = null;
        target.mContinueBtn = null;
    }
}
