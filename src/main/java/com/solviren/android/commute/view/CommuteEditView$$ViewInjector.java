/*
 * Binds the icon, title and input cell of a CommuteEditView by id, in that order, casting each to
 * its field type. A missing id throws IllegalStateException at that point and skips the rest;
 * reset sets all three fields back to null.
 */
package com.solviren.android.commute.view;

import android.view.View;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

public class CommuteEditView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, CommuteEditView target, Object source) {
        View icon = finder.findById(source, R.id.view_commute_edit_icon);
        if (icon == null) {
            throw new IllegalStateException("Required view with id \'2131624062\' for field \'mIcon\' was not found. If this view is optional add \'@Optional\' annotation.");
        } else {
            // Throws ClassCastException unless the view is a FontTextView or a subclass of it.
            target.mIcon = ((FontTextView) icon);
            View title = finder.findById(source, R.id.view_commute_edit_title);
            if (title == null) {
                throw new IllegalStateException("Required view with id \'2131624063\' for field \'mTitle\' was not found. If this view is optional add \'@Optional\' annotation.");
            } else {
                target.mTitle = ((FontTextView) title);
                View editText = finder.findById(source, R.id.view_commute_edit_text);
                if (editText == null) {
                    throw new IllegalStateException("Required view with id \'2131624064\' for field \'mEditText\' was not found. If this view is optional add \'@Optional\' annotation.");
                } else {
                    // CommuteEditView forwards all of its edit-text calls to this field.
                    target.mEditText = ((InputCellView) editText);
                    return;
                }
            }
        }
    }

    public static void reset(CommuteEditView target) {
        target.mIcon = null;
        target.mTitle = null;
        target.mEditText = null;
    }
}
