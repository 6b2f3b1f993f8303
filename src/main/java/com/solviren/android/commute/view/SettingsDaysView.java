/*
 * A row of day check boxes whose taps are reported to a single listener as a day index and the new
 * checked state. At construction each DayCheckBox in the holder layout is tagged with a
 * DayOfTheWeek in child order and given one shared click listener. updateDaysChecked later finds
 * the boxes by that tag and sets their state from a list of day models.
 */
package com.solviren.android.commute.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.solviren.android.commute.constants.DayOfTheWeek;
import com.solviren.android.commute.model.DayModel;
import com.solviren.android.commutedev.R;

import java.util.List;

public class SettingsDaysView extends RelativeLayout {

    /**
     * A no-op listener used in place of null, so a click can notify without a null check.
     */
    private static final DayCheckedListener EMPTY_LISTENER = new DayCheckedListener() {
        @Override public void onDayCheckedChanged(int dayOfWeek, boolean isChecked) { }
    };
    private DayCheckedListener mDayCheckedListener = EMPTY_LISTENER;
    private OnClickListener mDayCheckBoxClickListener = new DayCheckBoxClickListener();

    public SettingsDaysView(Context context) {
        this(context, null);
    }

    public SettingsDaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_settings_days_controls, this, true);
        ButterKnife.inject(this);

        setUpCheckboxes();
    }

    private void setUpCheckbox(DayCheckBox checkbox, int dayIndex) {
        checkbox.setTag(DayOfTheWeek.get(dayIndex));
        checkbox.setOnClickListener(mDayCheckBoxClickListener);
    }

    private void setUpCheckboxes() {

        ViewGroup cbHolder = (ViewGroup)findViewById(R.id.view_days_controls_checkbox_holder);
        int childCount = cbHolder.getChildCount();
        // Only DayCheckBox children advance the index, so other views in the holder do not shift
        // the days. The first box gets day 0, the second day 1, and so on.
        int dayIndex = 0;

        for (int i = 0; i < childCount; i++) {
            View child = cbHolder.getChildAt(i);

            if (child instanceof DayCheckBox) {
                setUpCheckbox((DayCheckBox)child, dayIndex++);
            }
        }
    }

    public void setDayCheckedListener(DayCheckedListener listener) {
        mDayCheckedListener = (listener == null) ? EMPTY_LISTENER : listener;
    }

    public void updateDaysChecked(List<DayModel> days) {
        for (DayModel day : days) {
            // This lookup depends on the tags set in setUpCheckbox: every day in the list must
            // equal the tag of some box here, because findViewWithTag compares tags by equals.
            DayCheckBox checkBox = (DayCheckBox)findViewWithTag(day.getDay());
            checkBox.setCommuteActive(day.isWorkDay());
        }
    }

    private class DayCheckBoxClickListener implements OnClickListener {

        @Override public void onClick(View v) {
            DayCheckBox checkBox = (DayCheckBox)v;
            // The box is toggled before its state is read, so the listener receives the state
            // after this click.
            checkBox.toggle();

            DayOfTheWeek day = (DayOfTheWeek)checkBox.getTag();
            // The index sent is the day's enum ordinal, not the box's position in the holder.
            mDayCheckedListener.onDayCheckedChanged(day.ordinal(), checkBox.isCommuteActive());
        }
    }

    public interface DayCheckedListener {

        void onDayCheckedChanged(int index, boolean dayIsChecked);
    }
}
