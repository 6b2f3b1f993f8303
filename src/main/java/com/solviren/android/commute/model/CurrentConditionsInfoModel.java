/*
 * Immutable snapshot of travel conditions between an origin and a destination: display texts,
 * departure and arrival times as strings, and a trip duration. The time getters return either the
 * raw strings or Date values parsed by TimeUtil. hasARoadClosure compares the duration against a
 * fixed threshold.
 */
package com.solviren.android.commute.model;

import com.solviren.android.common.model.AbstractModel;
import com.solviren.android.common.util.StringUtils;
import com.solviren.android.commute.view.TimeUtil;

import java.util.Date;

public class CurrentConditionsInfoModel extends AbstractModel {

    /**
     * Threshold that mDuration is compared with in hasARoadClosure.
     */
    private static final int FOREVER_DURATION = 1000000;

    private final String mOrigin;
    private final String mDestination;
    private final String mHeadline;
    private final String mStory;
    private final String mCallToActionTitle;
    private final String mCallToActionMessage;
    private final String mDepartureTime;
    private final String mArrivalTime;
    private final long mDuration;

    public CurrentConditionsInfoModel(String origin, String destination, String headline, String story,
                                      String callToActionTitle, String callToActionMessage,
                                      String departureTime, String arrivalTime, long duration) {
        // Origin, destination and both time strings are kept as given and may be null, unlike the
        // four text fields below, which become "" when null.
        mOrigin = origin;
        mDestination = destination;
        mHeadline = StringUtils.emptyIfNull(headline);
        mStory = StringUtils.emptyIfNull(story);
        mCallToActionTitle = StringUtils.emptyIfNull(callToActionTitle);
        mCallToActionMessage = StringUtils.emptyIfNull(callToActionMessage);
        mDepartureTime = departureTime;
        mArrivalTime = arrivalTime;
        mDuration = duration;
    }

    public String getArrivalTime() {
        return mArrivalTime;
    }

    /**
     * Parses the stored string on every call through TimeUtil.iso8601StringToDate; no result is
     * cached.
     */
    public Date getArrivalTimeAsDate() {
        return TimeUtil.iso8601StringToDate(mArrivalTime);
    }

    public String getCallToActionMessage() {
        return mCallToActionMessage;
    }

    public String getCallToActionTitle() {
        return mCallToActionTitle;
    }

    public String getDepartureTime() {
        return mDepartureTime;
    }

    public Date getDepartureTimeAsDate() {
        return TimeUtil.iso8601StringToDate(mDepartureTime);
    }

    public String getDestination() {
        return mDestination;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public String getOrigin() {
        return mOrigin;
    }

    public String getStory() {
        return mStory;
    }

    /**
     * True once the duration reaches the threshold: a duration of 1000000 returns true, 999999
     * returns false.
     */
    public boolean hasARoadClosure() {
        return mDuration >= FOREVER_DURATION;
    }

}
