/*
 * Shows a commute route as a start and an end location, each with an icon and a time colored by
 * the location's kind. Arrows between them are chosen from the two kinds, and a line tells how
 * many minutes ago the route data was updated. updateUi fills every part in one call and then
 * starts a self-repeating one-minute refresh of the updated line. The refresh runs only while the
 * view is attached: detaching removes the pending callback, and attaching again restarts it if
 * updateUi has run before.
 */
package com.solviren.android.commute.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solviren.android.commutedev.R;

import java.util.concurrent.TimeUnit;

public class RouteOriginDestinationView extends RelativeLayout {

    /**
     * Refresh period for the updated text, which counts whole minutes.
     */
    private static final long TIMESTAMP_CHECK_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);
    protected FontTextView mStartIconView;
    protected FontTextView mCarIconView;
    protected FontTextView mEndIconView;
    protected ImageView mArrowBack;
    protected ImageView mArrowFront;
    protected TextView mStartTimeView;
    protected TextView mEndTimeView;
    protected TextView mUpdatedTimeView;
    /**
     * Milliseconds of the last route update on the System.currentTimeMillis clock, kept so each
     * refresh can recompute the elapsed minutes.
     */
    long mUpdatedTimestamp;
    /**
     * Set by the first updateUi call and never cleared. onAttachedToWindow checks it to decide
     * whether there is a timestamp to refresh.
     */
    private boolean mTimestampRefreshStarted;

    /**
     * Rewrites the updated text from the stored timestamp and reposts itself, which keeps the
     * refresh going once a minute until the callback is removed.
     */
    private Runnable mUpdatedTimestampRunnable = new Runnable() {
        @Override public void run() {
            updateUpdatedTimestamp(mUpdatedTimestamp);
            postNextUpdatedTimestampUpdate();
        }
    };

    public RouteOriginDestinationView(Context context) {
        this(context, null);
    }

    public RouteOriginDestinationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RouteOriginDestinationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_route_origin_destination, this, true);
        ButterKnife.inject(this);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshes at once on reattach, because time has passed while the view was off the
        // window, then resumes the minute cycle.
        if (mTimestampRefreshStarted) {
            updateUpdatedTimestamp(mUpdatedTimestamp);
            postNextUpdatedTimestampUpdate();
        }
    }

    @Override protected void onDetachedFromWindow() {
        // Removing the callback stops the cycle, so no refresh stays queued while the view is
        // detached.
        removeCallbacks(mUpdatedTimestampRunnable);
        super.onDetachedFromWindow();
    }

    final void postNextUpdatedTimestampUpdate() {
        // Removing before posting leaves at most one refresh pending when updateUi, reattachment
        // and the runnable all post, so the cycle never doubles.
        removeCallbacks(mUpdatedTimestampRunnable);
        postDelayed(mUpdatedTimestampRunnable, TIMESTAMP_CHECK_INTERVAL_MS);
    }

    private void updateArrows(String startType, String endType) {
        // A home start wins over a home end: when both are home the first branch is taken, and
        // when neither is home the plain pair is used.
        boolean isStartHome = startType.equals("home");
        boolean isEndHome = endType.equals("home");
        if (isStartHome) {
            mArrowBack.setImageResource(R.drawable.green_to_blue_back);
            mArrowFront.setImageResource(R.drawable.green_to_blue_front);
        } else if (isEndHome) {
            mArrowBack.setImageResource(R.drawable.blue_to_green_back);
            mArrowFront.setImageResource(R.drawable.blue_to_green_front);
        } else {
            mArrowBack.setImageResource(R.drawable.blue_back);
            mArrowFront.setImageResource(R.drawable.blue_front);
        }

    }

    private void updateLocation(TextView view, TextView times, String type, String time) {
        int icon;
        int iconSize;
        int iconTopMargin;
        int colorId;
        // Any type other than "home" or "work", including an unknown string, gets the filled pin
        // icon, the work color and the current-location sizes.
        if (type.equals("home")) {
            icon = R.string.symHome;
            colorId = R.color.home;
            iconSize = getResources().getDimensionPixelSize(R.dimen.route_origin_destination_home_icon_text_size);
            iconTopMargin = getResources()
                    .getDimensionPixelSize(R.dimen.route_origin_destination_home_icon_top_margin);
        } else if (type.equals("work")) {
            icon = R.string.symWork;
            colorId = R.color.work;
            iconSize = getResources().getDimensionPixelSize(R.dimen.route_origin_destination_work_icon_text_size);
            iconTopMargin = getResources()
                    .getDimensionPixelSize(R.dimen.route_origin_destination_work_icon_top_margin);
        } else {
            icon = R.string.symFilledPinWithHole;
            colorId = R.color.work;
            iconSize = getResources()
                    .getDimensionPixelSize(R.dimen.route_origin_destination_current_loc_icon_text_size);
            iconTopMargin = getResources()
                    .getDimensionPixelSize(R.dimen.route_origin_destination_current_loc_icon_top_margin);
        }

        // The icon is a string resource drawn as text, so its size is set in raw pixels taken from
        // the dimension resource.
        view.setText(icon);
        view.setTextColor(getResources().getColor(colorId));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
        updateTopMargin(view, iconTopMargin);
        times.setText(time);
        times.setTextColor(getResources().getColor(colorId));
    }

    private void updateTopMargin(View view, int topMargin) {
        // The cast requires the icon to sit directly in a RelativeLayout; other layout params
        // would throw a ClassCastException.
        RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams)view.getLayoutParams();
        vlp.setMargins(vlp.leftMargin, topMargin, vlp.rightMargin, vlp.bottomMargin);
        view.setLayoutParams(vlp);
        view.getParent().requestLayout();
    }

    final void updateUpdatedTimestamp(long updatedTs) {
        mUpdatedTimestamp = updatedTs;

        long currentTime = System.currentTimeMillis();
        // toMinutes truncates, so 59 seconds gives 0 and the "just now" text, while 90 seconds
        // gives 1. A timestamp less than a minute in the future also gives 0.
        long minutesSinceUpdate = TimeUnit.MILLISECONDS.toMinutes(currentTime - mUpdatedTimestamp);
        if (minutesSinceUpdate == 0) {
            mUpdatedTimeView.setText(getResources().getString(R.string.current_conditions_updated_just_now));
        } else {
            mUpdatedTimeView.setText(getResources()
                    .getString(R.string.current_conditions_updated_time, minutesSinceUpdate));
        }
    }

    public void updateUi(String startType, String endType, String startTime, String endTime, long routeTimestamp) {
        // The timestamp is stored before the flag is set and the refresh is posted, so the first
        // tick and any later reattach read the new value.
        updateLocation(mStartIconView, mStartTimeView, startType, startTime);
        updateLocation(mEndIconView, mEndTimeView, endType, endTime);
        updateArrows(startType, endType);
        updateUpdatedTimestamp(routeTimestamp);
        mTimestampRefreshStarted = true;
        postNextUpdatedTimestampUpdate();
    }
}
