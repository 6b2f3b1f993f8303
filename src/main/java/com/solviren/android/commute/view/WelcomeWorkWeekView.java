/*
 * A welcome page that lists the days of the week, each as a DayCheckBox the user toggles to mark a
 * work day, with a continue button. The constructor inflates the layout, binds the views and fills
 * the list from the given DayModel list. A tap flips the box and reports the day's index and new
 * state to the WorkWeekListener, which also receives continue clicks.
 */
package com.solviren.android.commute.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.solviren.android.commute.model.DayModel;
import com.solviren.android.commutedev.R;

import java.util.List;

public class WelcomeWorkWeekView extends RelativeLayout {

    protected ListView mCommutesForDayListView;
    final WorkWeekListener mWorkWeekListener;

    protected WelcomeWorkWeekView(Context context) {
        this(context, null, null);
    }

    public WelcomeWorkWeekView(final Context context, WorkWeekListener listener, List<DayModel> daysOfTheWeek) {
        super(context, null, 0);
        LayoutInflater.from(context).inflate(R.layout.view_welcome_work_week, this, true);
        ButterKnife.inject(this);
        setBackgroundColor(getResources().getColor(R.color.taj_background));
        // Empty header view; item click positions are shifted by one because of it
        mCommutesForDayListView.addHeaderView(new View(context));
        // Resource id 0 is passed because getView inflates its own row layout and never relies on
        // ArrayAdapter's.
        mCommutesForDayListView.setAdapter(new ArrayAdapter<DayModel>(context, 0, daysOfTheWeek) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is; each call resets its check state and caption
                // from the DayModel at that position, so no stale values carry over.
                DayCheckBox dayCheckBox = (DayCheckBox) (convertView == null ? LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_welcome_work_week_item, parent, false) : convertView);
                DayModel day = getItem(position);
                dayCheckBox.setCommuteActive(day.isWorkDay());
                dayCheckBox.setCaption(day.getName(context));
                return dayCheckBox;
            }
        });
        mCommutesForDayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position,
                                    long id) {
                DayCheckBox dayCheckBox = (DayCheckBox) view;
                dayCheckBox.toggle();
                // The position counts the header row, so one is subtracted: a tap on the first day
                // arrives as 1 and is reported as index 0 in daysOfTheWeek. The state sent is the
                // one after the toggle.
                mWorkWeekListener.weekdayOnCheckedChanged(position - 1, dayCheckBox.isCommuteActive());
            }
        });
        mWorkWeekListener = listener;
    }

    protected void continueBtnOnClick() {
        mWorkWeekListener.continueBtnOnClick();
    }

    public interface WorkWeekListener extends WelcomeContinueBtnListener {
        /**
         * Called when a day of the week checkbox is clicked and the state of the day list changes.
         * @param position index of the day checkbox
         * @param isChecked true if day was checked, false otherwise
         */
        void weekdayOnCheckedChanged(int position, boolean isChecked);

    }
}
