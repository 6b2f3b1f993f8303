package com.solviren.android.commute.presenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.solviren.android.common.presenter.fragment.AbstractFragment;
import com.solviren.android.commute.model.CurrentConditionsInfoModel;
import com.solviren.android.commute.view.FontTextView;
import com.solviren.android.commute.view.RouteOriginDestinationView;
import com.solviren.android.commute.view.TimeUtil;
import com.solviren.android.commutedev.R;

import event.TrackingEvent;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import tracker.TrackingService;

/**
 * Displays route data (travel time, origin and destination, and traffic conditions) for the current commute.
 * The views are shown once data has been supplied; the action button then either prompts the user to
 * install the navigation app or routes to it.
 *
 */
public class CurrentConditionsInfoPaneFragment extends AbstractFragment {

    /**
     * These views are filled by ButterKnife.inject in onCreateView and are null before it runs.
     */
    protected FontTextView mTitleView;

    protected View mTitleDivider;

    protected FontTextView mTrafficMessageView;

    protected FontTextView mNavigationMessagePrimaryView;

    protected FontTextView mNavigationMessageSecondaryView;

    protected RouteOriginDestinationView mRouteOriginDestinationView;

    protected FontTextView mActionButton;

    private String formatArrivalTime(CurrentConditionsInfoModel model) {
        // During a road closure no arrival time is shown; the placeholder string is shown instead.
        return model.hasARoadClosure()
                ? getString(R.string.no_value_display)
                : TimeUtil.dateToSimpleTimeString(model.getArrivalTimeAsDate());
    }

    private String formatDepartureTime(CurrentConditionsInfoModel model) {
        // The departure time is shown even during a road closure.
        return TimeUtil.dateToSimpleTimeString(model.getDepartureTimeAsDate());
    }

    private String formatDuration(CurrentConditionsInfoModel model) {
        String duration;
        if (model.hasARoadClosure()) {
            duration = getString(R.string.no_value_display);
        } else {
            // The duration is in seconds and is truncated to whole minutes. For example, 3599 s
            // gives 59 min, and 5430 s gives 90 min, shown as 1 h 30 min.
            long totalMinutes = TimeUnit.SECONDS.toMinutes(model.getDuration());
            if (totalMinutes < 60) {
                String durationFmt = getResources().getString(R.string.current_conditions_duration_mins_fmt);
                duration = String.format(durationFmt, totalMinutes);
            } else {
                long hours = TimeUnit.MINUTES.toHours(totalMinutes);
                // Exactly 3600 s becomes 1 hour with 0 remaining minutes, still in the hours
                // format.
                long remainingMinutes = totalMinutes % 60;
                String durationFmt = getResources().getString(R.string.current_conditions_duration_hours_fmt);
                duration = String.format(durationFmt, hours, remainingMinutes);
            }
        }
        return duration;
    }

    private void setInstallAppButton() {
        // Unlike setNavigateButton, this leaves the button's enabled state as it was.
        mActionButton.setText(getResources().getString(R.string.current_conditions_button_no_app));
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is tracked before the host callback runs. The host must implement
                // CurrentConditionsInfoPaneFragmentCallbacks, or the cast throws.
                TrackingService.getInstance().track(TrackingEvent.Factory.builderForView(getActivity(), view).build());
                ((CurrentConditionsInfoPaneFragmentCallbacks) getCallbacks()).onInstallClick();
            }
        });
    }

    private void setNavigateButton() {
        // The navigate button starts disabled and stays that way until enableActionButton(true) is
        // called.
        mActionButton.setEnabled(false);
        mActionButton.setText(getResources().getString(R.string.current_conditions_button_with_app));
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackingService.getInstance().track(TrackingEvent.Factory.builderForView(getActivity(), view).build());
                ((CurrentConditionsInfoPaneFragmentCallbacks) getCallbacks()).onRouteClick();
            }
        });
    }

    /**
     * Updates the text and the corresponding action to perform when clicking the button:
     * <ul>
     *     <li>If the navigation app is not installed, clicking the button prompts the user to install the app.</li>
     *     <li>If the navigation app is already installed, clicking the button routes to the app.</li>
     * </ul>
     *
     * @param isNavAppInstalled true if the nav app is installed, false otherwise.
     */
    private void updateActionButton(boolean isNavAppInstalled) {
        if (isNavAppInstalled) {
            setNavigateButton();
        } else {
            setInstallAppButton();
        }
    }

    // **** public methods ****

    public void setAd() {
    }

    /**
     * This is the primary public API of this fragment. The fragment will update the view's state based on
     * the supplied arguments.
     *
     * @param currentConditions the model to use when updating the display.
     * @param currentTimeMillis a time in milliseconds, passed on to the route origin/destination view.
     * @param isNavAppInstalled flag indicating whether or not the navigation app is installed.
     */
    public void updateUi(CurrentConditionsInfoModel currentConditions, long currentTimeMillis, boolean isNavAppInstalled) {
        // title
        String titleFmtStr;

        int titleColor;

        String destination = currentConditions.getDestination();
        // Destinations for which StringUtils.equals(destination, "work") is false get the home title
        // and colour.
        if (StringUtils.equals(destination, "work")) {
            titleFmtStr = getString(R.string.current_conditions_commute_to_work_title_fmt);
            titleColor = R.color.work;
        } else {
            titleFmtStr = getString(R.string.current_conditions_commute_to_home_title_fmt);
            titleColor = R.color.home;
        }
        String duration = formatDuration(currentConditions);
        // The title format takes the duration string, so a road closure puts the placeholder into
        // the title.
        mTitleView.setText(String.format(titleFmtStr, duration));
        mTitleView.setTextColor(getResources().getColor(titleColor));
        // These views become visible only here, so isDisplayingData() is false until the first
        // updateUi call.
        mTitleDivider.setVisibility(View.VISIBLE);
        // traffic message
        mTrafficMessageView.setText(currentConditions.getStory());
        // route origin and destination
        mRouteOriginDestinationView.setVisibility(View.VISIBLE);
        // Arrival shows the placeholder on a road closure, while departure always shows a time.
        mRouteOriginDestinationView.updateUi(
            currentConditions.getOrigin(),
            currentConditions.getDestination(),
            formatDepartureTime(currentConditions),
            formatArrivalTime(currentConditions),
            currentTimeMillis);
        // user messaging
        mNavigationMessagePrimaryView.setText(currentConditions.getCallToActionTitle());
        mNavigationMessageSecondaryView.setText(currentConditions.getCallToActionMessage());
        // update the action (route or install) button
        mActionButton.setVisibility(View.VISIBLE);
        // Runs on every update and replaces the click listener. On the navigate path it disables
        // the button again each time.
        updateActionButton(isNavAppInstalled);
        // tracking
        TrackingService.getInstance().track(TrackingEvent.Factory.builderForNamed(
                getActivity(), "update_traffic_conditions")
                .putProperty("destination", currentConditions.getDestination())
                .putProperty("traffic_message", currentConditions.getStory()).build());
    }

    public void enableActionButton(boolean value) {
        // This is the only place that enables the navigate button after setNavigateButton disables
        // it.
        mActionButton.setEnabled(value);
    }

    /**
     * Returns true if the view is visible. Views are made visible once there's some data to display.
     *
     * @return see method description.
     */
    public boolean isDisplayingData() {
        // Relies on updateUi being what makes this view visible.
        return mRouteOriginDestinationView.getVisibility() == View.VISIBLE;
    }

    // **** Android Fragment overrides ****

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.fragment_current_conditions_info_pane, container, false);
        // Throws IllegalStateException if the layout lacks any required view.
        ButterKnife.inject(this, fragmentView);
        return fragmentView;
    }

    // **** Fragment creation ****

    public static CurrentConditionsInfoPaneFragment newInstance() {
        return new CurrentConditionsInfoPaneFragment();
    }
}
