/*
 * A table row that inflates its own layout with an icon and a text view, and shows in the text
 * view a fixed prefix followed by a variable text. The prefix comes from the layout attributes at
 * construction or from setPrefixText. Either setter stores its part and then rebuilds the combined
 * string, so after either one runs the shown text reflects both parts.
 */
package com.solviren.android.commute.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TableRow;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

import org.apache.commons.lang3.StringUtils;

public class InputCellView extends TableRow {

    /**
     * Stays null until setText is first called, so getText returns null before that. setText
     * itself never stores null.
     */
    private CharSequence mText;
    private CharSequence mPrefixText;
    protected FontTextView mIconView;
    protected FontTextView mEditView;

    public InputCellView(Context context) {
        this(context, null);
    }

    public InputCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated children are attached to this row before inject runs, so the icon and edit
        // views can be found by id.
        inflater.inflate(R.layout.view_input_cell, this, true);
        ButterKnife.inject(this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.InputCellView, defStyle, 0);
        try {
            // Index 0 of the InputCellView styleable is read as the prefix. A missing attribute
            // falls back to an empty string, so mPrefixText is never null from here on.
            mPrefixText = StringUtils.defaultIfEmpty(typedArray.getString(0), "");
        } finally {
            typedArray.recycle();
        }

    }

    public CharSequence getIcon(CharSequence icon) {
        return mIconView.getText();
    }

    public CharSequence getPrefixText() {
        return mPrefixText;
    }

    public CharSequence getText() {
        return mText;
    }

    public void hideIcon() {
        mIconView.setVisibility(GONE);
    }

    public void setIcon(CharSequence icon) {
        mIconView.setText(icon);
    }

    public void setPrefixText(CharSequence text) {
        // Falls back to an empty string when text is null.
        mPrefixText = StringUtils.defaultIfEmpty(text, "");
        setText();
    }

    public void setText(CharSequence text) {
        // Falls back to an empty string when text is null.
        mText = StringUtils.defaultIfEmpty(text, "");
        setText();
    }

    private void setText() {
        // For example, prefix "at " and text "8:00 am" are shown as "at 8:00 am".
        mEditView.setText(mPrefixText.toString() + StringUtils.defaultIfEmpty(mText, ""));
    }

    public void setTextColor(int color) {
        mIconView.setTextColor(color);
        mEditView.setTextColor(color);
    }

    public void showIcon() {
        mIconView.setVisibility(VISIBLE);
    }
}
