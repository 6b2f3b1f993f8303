/*
 * Immutable commute given as an ordered list of place names, where the first entry is the origin
 * and the last is the destination, plus a time and the name of the place that time applies to. The
 * commute counts as a departure when that place is the origin; setDeparture, toggleDeparture and
 * setTime return new instances instead of mutating.
 */
package com.solviren.android.commute.model;

import com.solviren.android.common.model.AbstractModel;
import com.solviren.android.common.util.StringUtils;

import java.util.Arrays;

public class CommuteModel extends AbstractModel {

    public static final CommuteModel EMPTY_COMMUTE = new CommuteModel(0, null, null, null);
    private final int mId;
    private final String[] mPlaces;
    private final String mTimeSensitivePlace;
    private final String mTime;


    public CommuteModel(int id, String[] places, String timeSensitivePlace, String time) {
        mId = id;
        // Keeps a copy of the caller's array, so later edits to the argument do not change this
        // model; null becomes an empty array.
        mPlaces = places != null ? Arrays.copyOf(places, places.length) : new String[0];
        mTimeSensitivePlace = StringUtils.emptyIfNull(timeSensitivePlace);
        mTime = StringUtils.emptyIfNull(time);
    }

    public CommuteModel(final CommuteModel commuteModel) {
        this(emptyIfNull(commuteModel).getId(),
                emptyIfNull(commuteModel).getPlaces(),
                emptyIfNull(commuteModel).getTimeSensitivePlace(),
                emptyIfNull(commuteModel).getTime());
    }

    public static CommuteModel emptyIfNull(CommuteModel commuteModel) {
        return commuteModel != null ? commuteModel : EMPTY_COMMUTE;
    }

    /**
     * With no places, origin and destination are both ""; with one place they are the same entry.
     */
    public String getDestination() {
        return mPlaces.length == 0 ? "" : mPlaces[mPlaces.length - 1];
    }

    public int getId() {
        return mId;
    }

    public String getOrigin() {
        return mPlaces.length == 0 ? "" : mPlaces[0];
    }

    public String[] getPlaces() {
        return mPlaces;
    }

    public String getTime() {
        return mTime;
    }

    public String getTimeSensitivePlace() {
        return mTimeSensitivePlace;
    }

    public boolean isCommute(String commute) {
        return getDestination().equals(commute);
    }

    public boolean isDeparture() {
        return getOrigin().equals(mTimeSensitivePlace);
    }

    public boolean isHomeCommute() {
        return isCommute("home");
    }

    public boolean isWorkCommute() {
        return isCommute("work");
    }

    /**
     * Rebuilds only when the requested flag differs and there are at least two places; the
     * time-sensitive place becomes the origin for a departure, otherwise the destination. Example:
     * places {"home","work"} with time place "home" is a departure, and setDeparture(false)
     * returns a copy whose time place is "work". With one place, origin equals destination, so the
     * flag cannot change and this is returned.
     */
    public CommuteModel setDeparture(boolean departure) {
        return departure != isDeparture() && mPlaces.length >= 2 ?
                new CommuteModel(mId, mPlaces, departure ? getOrigin() : getDestination(), mTime) :
                this;
    }

    public CommuteModel setTime(String time) {
        return new CommuteModel(mId, mPlaces, mTimeSensitivePlace, time);
    }

    public CommuteModel toggleDeparture() {
        return setDeparture(!isDeparture());
    }

}
