/*
 * Immutable bundle of named places, a list of commutes and a weekly schedule. Places are looked up
 * by key, such as "home" and "work". Commutes are found by matching their destination or origin
 * against a name through the two CommuteMatcher constants. Every set method copies the current
 * state into a new instance, replacing or adding one place or commute or swapping the schedule,
 * and leaves the receiver unchanged. isValid requires both the home and the work place to be
 * valid.
 */
package com.solviren.android.commute.model;

import com.solviren.android.common.model.AbstractModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ScheduleEndpointModel extends AbstractModel {

    public static final ScheduleEndpointModel EMPTY_SCHEDULE_ENDPOINT = new ScheduleEndpointModel(null, null, null);
    /**
     * Matches a commute whose last place equals the given name; getHomeCommute, getWorkCommute and
     * their setters use this matcher.
     */
    private static final CommuteMatcher COMMUTE_DESTINATION_MATCHER =
            new CommuteMatcher() {
                @Override
                public final boolean matches(CommuteModel commuteModel, String commute) {
                    return commuteModel.getDestination().equals(commute);
                }
            };

    /**
     * Matches on the first place instead, for origin-based lookups and updates.
     */
    private static final CommuteMatcher COMMUTE_ORIGIN_MATCHER =
            new CommuteMatcher() {
                @Override
                public final boolean matches(CommuteModel commuteModel, String commute) {
                    return commuteModel.getOrigin().equals(commute);
                }
            };

    private final Map mPlaces;
    private final CommuteModel[] mCommutes;
    private final ScheduleModel mSchedule;

    public ScheduleEndpointModel(ScheduleEndpointModel source) {
        this(emptyIfNull(source).getPlaces(),
                emptyIfNull(source).getCommutes(),
                emptyIfNull(source).getSchedule());
    }

    public ScheduleEndpointModel(Map places, CommuteModel[] commutes, ScheduleModel schedule) {
        // Null places become an immutable empty map; otherwise the entries are copied into a new
        // HashMap so later changes to the argument do not reach this model. setPlace copies again
        // before writing, so the empty map is never modified.
        mPlaces = places == null ? Collections.emptyMap() : new HashMap(places);
        mCommutes = commutes == null ? new CommuteModel[0] : Arrays.copyOf(commutes, commutes.length);
        // Wrapping the argument in new ScheduleModel turns a null schedule into a copy of the
        // empty schedule.
        mSchedule = new ScheduleModel(schedule);
    }

    public static ScheduleEndpointModel emptyIfNull(ScheduleEndpointModel scheduleEndpointModel) {
        return scheduleEndpointModel != null ? scheduleEndpointModel : EMPTY_SCHEDULE_ENDPOINT;
    }

    /**
     * Returns the first commute in array order that matches, or EMPTY_COMMUTE when none does, so
     * callers never receive null.
     */
    private CommuteModel findCommute(CommuteMatcher matcher, String commute) {
        CommuteModel found = CommuteModel.EMPTY_COMMUTE;
        for (final CommuteModel commuteModel : mCommutes) {
            if (matcher.matches(commuteModel, commute)) {
                found = commuteModel;
                break;
            }
        }
        return found;
    }

    /**
     * Same first-match scan as findCommute, but returns the position, or -1 when nothing matches;
     * setCommute relies on -1 to decide to append.
     */
    private int findIndexOfCommute(CommuteMatcher matcher, String commute) {
        int index = -1;
        for (int i = 0; i < mCommutes.length; ++i) {
            final CommuteModel commuteModel = mCommutes[i];
            if (matcher.matches(commuteModel, commute)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public CommuteModel getCommuteByDestination(String commute) {
        return findCommute(COMMUTE_DESTINATION_MATCHER, commute);
    }

    public CommuteModel getCommuteByOrigin(String commute) {
        return findCommute(COMMUTE_ORIGIN_MATCHER, commute);
    }

    public CommuteModel[] getCommutes() {
        return mCommutes;
    }

    public CommuteModel getHomeCommute() {
        return getCommuteByDestination("home");
    }

    public PlaceModel getHomePlace() {
        return getPlace("home");
    }

    public PlaceModel getPlace(String name) {
        // A missing key yields EMPTY_PLACE. A key stored with a null value yields null, because
        // containsKey succeeds and the stored value is returned.
        return mPlaces.containsKey(name) ? (PlaceModel) mPlaces.get(name) : PlaceModel.EMPTY_PLACE;
    }

    public Map<String, PlaceModel> getPlaces() {
        return mPlaces;
    }

    public ScheduleModel getSchedule() {
        return mSchedule;
    }

    public CommuteModel getWorkCommute() {
        return getCommuteByDestination("work");
    }

    public PlaceModel getWorkPlace() {
        return getPlace("work");
    }

    public boolean isValid() {
        return getHomePlace().isValid()
                && getWorkPlace().isValid();
    }

    /**
     * A null value is stored as EMPTY_COMMUTE. Example: with three commutes and a match at index
     * 1, the copy keeps length 3 and replaces index 1; with no match the copy grows to length 4
     * and the value goes into index 3.
     */
    public ScheduleEndpointModel setCommute(CommuteMatcher matcher, String commute, CommuteModel value) {
        value = CommuteModel.emptyIfNull(value);
        int index = findIndexOfCommute(matcher, commute);
        final boolean found = index != -1;
        // replace a matching commute in place, otherwise append it
        final CommuteModel[] array = Arrays.copyOf(mCommutes, found ? mCommutes.length : mCommutes.length + 1);
        array[found ? index : array.length - 1] = value;
        return new ScheduleEndpointModel(mPlaces, array, mSchedule);
    }

    public ScheduleEndpointModel setCommuteWithDestination(String commute, CommuteModel value) {
        return setCommute(COMMUTE_DESTINATION_MATCHER, commute, value);
    }

    public ScheduleEndpointModel setCommuteWithOrigin(String commute, CommuteModel value) {
        return setCommute(COMMUTE_ORIGIN_MATCHER, commute, value);
    }

    public ScheduleEndpointModel setCommutesForDay(int day, int[] commutes) {
        // Only the schedule changes; ScheduleModel.setCommutesForDay extends the day rows when the
        // day is past the last one.
        return new ScheduleEndpointModel(mPlaces, mCommutes, mSchedule.setCommutesForDay(day, commutes));
    }

    public ScheduleEndpointModel setHomeCommute(CommuteModel value) {
        return setCommuteWithDestination("home", value);
    }

    public ScheduleEndpointModel setHomePlace(PlaceModel value) {
        return setPlace("home", value);
    }

    public ScheduleEndpointModel setPlace(String key, PlaceModel value) {
        // Replaces any existing entry for the key; copying first leaves this instance's map
        // untouched.
        Map newMap = new HashMap(mPlaces);
        newMap.put(key, value);
        return new ScheduleEndpointModel(newMap, mCommutes, mSchedule);
    }

    public ScheduleEndpointModel setSchedule(ScheduleModel scheduleModel) {
        return new ScheduleEndpointModel(mPlaces, mCommutes, scheduleModel);
    }

    public ScheduleEndpointModel setWorkCommute(CommuteModel value) {
        return setCommuteWithDestination("work", value);
    }

    public ScheduleEndpointModel setWorkPlace(PlaceModel value) {
        return setPlace("work", value);
    }


    static interface CommuteMatcher {
        boolean matches(CommuteModel commuteModel, String commute);
    }
}
