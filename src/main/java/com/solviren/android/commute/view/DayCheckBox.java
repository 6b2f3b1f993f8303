/*
 * Builds a day toggle with a caption, placed side by side or stacked. The constructor inflates the
 * layout, binds the toggle and the caption, then reads four styled attributes: orientation, the
 * toggle's background drawable, the caption and its color. It places the two children by adding
 * RelativeLayout rules, turns off direct clicks on the toggle and shows the caption as HTML. State
 * is read with isCommuteActive and changed with setCommuteActive or toggle.
 */
package com.solviren.android.commute.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

public class DayCheckBox extends RelativeLayout {

    protected ToggleButton mCheckBox;

    protected FontTextView mCaptionView;

    public DayCheckBox(Context context) {
        this(context, null);
    }

    public DayCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // inflate
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_day_check_box, this, true);
        // Binding must come before the attributes are read, because the caption color's default is
        // taken from mCaptionView.
        ButterKnife.inject(this);

        // read attribute set
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DayCheckBox, defStyle, 0);

        int orientation;
        int checkBoxMode;
        String caption;
        int captionColor;
        try {
            // Orientation 0, also the default when unset, is horizontal and 1 is vertical; any
            // other value adds no rules, so the layout's own placement stays.
            orientation = typedArray.getInt(0, 0);
            // Without this attribute the toggle's background falls back to the day_check_box
            // drawable.
            checkBoxMode = typedArray.getResourceId(1, R.drawable.day_check_box);
            // Unset, caption is null; null is not a String, so setCaption passes it straight to
            // setText.
            caption = typedArray.getString(2);
            // With no attribute the caption keeps the text color from the layout.
            captionColor = typedArray.getInt(3, mCaptionView.getCurrentTextColor());
        } finally {
            // Recycled in finally, so the TypedArray is released even if one of the reads throws.
            typedArray.recycle();
        }

        // format check box
        if (orientation == 0) {
            setHorizontalOrientation();
        } else if (orientation == 1) {
            setVerticalOrientation();
        }

        // With clicking off, a tap on the toggle does not flip it by itself; state changes go
        // through toggle() or setCommuteActive().
        mCheckBox.setClickable(false);
        mCheckBox.setBackgroundResource(checkBoxMode);

        setCaption(caption);
        mCaptionView.setTextColor(captionColor);
    }

    private ViewGroup.LayoutParams getLayoutParams(View view) {
        return view.getLayoutParams();
    }

    private void setHorizontalOrientation() {
        // set caption on left, check box on right
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams(mCaptionView);
        // Rules are added to the params the layout already gave each child, so rules set in XML
        // stay in force alongside these.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mCaptionView.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) getLayoutParams(mCheckBox);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mCheckBox.setLayoutParams(layoutParams);
    }

    private void setVerticalOrientation() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams(mCaptionView);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mCaptionView.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) getLayoutParams(mCheckBox);
        // The toggle is placed below the caption by the caption's id, so the caption must keep the
        // id viewHomeWorkCheckBoxCaption.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.viewHomeWorkCheckBoxCaption);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mCheckBox.setLayoutParams(layoutParams);
    }

    public boolean isCommuteActive() {
        return mCheckBox.isChecked();
    }

    public void setCaption(CharSequence caption) {
        // A String is parsed as HTML, so bold tags render bold; a Spanned or other CharSequence is
        // shown as given.
        CharSequence html = caption instanceof String ? Html.fromHtml((String) caption) : caption;
        mCaptionView.setText(html);
    }

    public void setCommuteActive(boolean active) {
        mCheckBox.setChecked(active);
    }

    public void toggle() {
        mCheckBox.toggle();
    }
}
