/*
 * Binds a DayCheckBox's toggle button and caption by id, toggle first. The first id not found
 * throws IllegalStateException and stops the lookup; reset clears both fields.
 */
package com.solviren.android.commute.view;

import android.view.View;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

public class DayCheckBox$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, DayCheckBox target, Object source) {
        View checkBox = finder.findById(source, R.id.viewHomeWorkCheckBox);
        if (checkBox == null) {
            throw new IllegalStateException("Required view with id \'2131624066\' for field \'mCheckBox\' was not found. If this view is optional add \'@Optional\' annotation.");
        } else {
            // The view must be a ToggleButton, or the cast throws ClassCastException.
            target.mCheckBox = ((ToggleButton) checkBox);
            View caption = finder.findById(source, R.id.viewHomeWorkCheckBoxCaption);
            if (caption == null) {
                throw new IllegalStateException("Required view with id \'2131624065\' for field \'mCaptionView\' was not found. If this view is optional add \'@Optional\' annotation.");
            } else {
                target.mCaptionView = ((FontTextView) caption);
                return;
            }
        }
    }

    public static void reset(DayCheckBox target) {
        target.mCheckBox = null;
        target.mCaptionView = null;
    }
}
