/*
 * Builds a form field from a title with an icon and an InputCellView for the value. The
 * constructor makes the second column stretchable, inflates view_commute_edit into this table and
 * binds the three children. Each getter and setter then forwards to one of them: the edit text,
 * its icon and its prefix go to the InputCellView, and the title and title icon go to the two
 * FontTextViews.
 */
package com.solviren.android.commute.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TableLayout;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

public class CommuteEditView extends TableLayout {

    protected FontTextView mIcon;

    protected FontTextView mTitle;

    protected InputCellView mEditText;

    public CommuteEditView(Context context) {
        this(context, null);
    }

    public CommuteEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommuteEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        // Make the input text field stretch out, if the user inputs more text that fits on one line.
        setColumnStretchable(1, true);

        // inflate
        LayoutInflater.from(context).inflate(R.layout.view_commute_edit, this, true);
        // Binding must come after inflation; it throws IllegalStateException if the layout lacks
        // any of the three ids.
        ButterKnife.inject(this);
    }

    public CharSequence getEditText() {
        return mEditText.getText();
    }

    public CharSequence getPrefixText() {
        return mEditText.getPrefixText();
    }

    public void setEditText(final CharSequence text) {
        mEditText.setText(text);
    }

    public void setEditTextIcon(final CharSequence iconCode) {
        mEditText.setIcon(iconCode);
    }

    public void setPrefixText(final CharSequence text) {
        mEditText.setPrefixText(text);
    }

    public void setTitle(final CharSequence text) {
        mTitle.setText(text);
    }

    /**
     * The title icon is a FontTextView, so the icon is given as text, a character code drawn in
     * whatever font that view uses; setEditTextIcon sets the input cell's own icon instead.
     */
    public void setTitleIcon(final CharSequence iconCode) {
        mIcon.setText(iconCode);
    }

    public void setTitleIconColor(final int color) {
        mIcon.setTextColor(color);
    }
}
