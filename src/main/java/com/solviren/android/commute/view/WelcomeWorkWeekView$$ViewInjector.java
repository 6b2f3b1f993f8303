/*
 * Binds the day list of a WelcomeWorkWeekView to its field and routes the continue button's clicks
 * to the target's continueBtnOnClick. If either view is missing, it throws IllegalStateException.
 */
package com.solviren.android.commute.view;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

public class WelcomeWorkWeekView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final WelcomeWorkWeekView target, Object source) {
        View view;
        view = finder.findById(source, R.id.viewWelcomeWorkWeekCommutesForDayList);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131624104' for field 'mCommutesForDayListView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mCommutesForDayListView = (ListView)view;
        // The continue button is looked up only to attach its click listener and is kept in no
        // field, so reset has nothing to clear for it.
        view = finder.findById(source, R.id.includeWelcomeContinueBtn);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131624043' for method 'continueBtnOnClick' was not found. If this view is optional add '@Optional' annotation.");
        }
        view.setOnClickListener(
            new View.OnClickListener() {
                @Override public final void onClick(View p0) {
                    target.continueBtnOnClick();
                }
            });
    }

    public static void reset(WelcomeWorkWeekView target) {
        target.mCommutesForDayListView = null;
    }
}
