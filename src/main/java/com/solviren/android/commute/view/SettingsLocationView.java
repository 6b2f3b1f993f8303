/*
 * A settings block for one place, made of an icon, a label, a location cell and a time cell, that
 * forwards taps on either cell to a single listener. The cells and their click wiring come from
 * inflating the layout and running ButterKnife.inject. The text setters then pass straight through
 * to the cells, and the time cell can carry a prefix shown before its text.
 */
package com.solviren.android.commute.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

public class SettingsLocationView extends RelativeLayout {

    /**
     * A null object: setLocationTimeClickListener(null) installs it, so the click handlers can
     * call the listener without a check.
     */
    private static final LocationTimeClickListener EMPTY_LISTENER = new LocationTimeClickListener() {

        @Override public void onLocationClick() { }

        @Override public void onTimeClick() { }
    };

    protected FontTextView mIconView;
    protected FontTextView mLabelView;
    protected InputCellView mLocationCell;
    protected InputCellView mTimeCell;

    private LocationTimeClickListener mClickListener = EMPTY_LISTENER;

    public SettingsLocationView(Context context) {
        this(context, null);
    }

    public SettingsLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_settings_location, this, true);
        ButterKnife.inject(this);

        // Both cells hide their built-in icons; this view's icon is mIconView instead.
        mLocationCell.hideIcon();
        mTimeCell.hideIcon();
    }

    public CharSequence getLocationText() {
        // Returns the last text passed to setLocationText, or null if none was set, because
        // InputCellView stores no text until its setter runs.
        return mLocationCell.getText();
    }

    public CharSequence getTimeText() {
        return mTimeCell.getText();
    }

    /**
     * Called from the click listener attached during injection, so it has to stay visible to that
     * binding.
     */
    protected void locationOnCLick() {
        mClickListener.onLocationClick();
    }

    public void setIconColor(int color) {
        mIconView.setTextColor(color);
    }

    public void setIconText(String iconText) {
        mIconView.setText(iconText);
    }

    public void setLabelText(String labelText) {
        mLabelView.setText(labelText);
    }

    public void setLocationText(String location) {
        mLocationCell.setText(location);
    }

    public void setLocationTimeClickListener(LocationTimeClickListener listener) {
        mClickListener = (listener == null) ? EMPTY_LISTENER : listener;
    }

    public void setTimeText(String timeText) {
        mTimeCell.setText(timeText);
    }

    public void setTimeTextPrefix(String timeTextPrefix) {
        // The cell rebuilds its shown text immediately, so the prefix can be set before or after
        // setTimeText.
        mTimeCell.setPrefixText(timeTextPrefix);
    }

    protected void timeOnClick() {
        mClickListener.onTimeClick();
    }

    public static interface LocationTimeClickListener {

        void onLocationClick();

        void onTimeClick();
    }
}
