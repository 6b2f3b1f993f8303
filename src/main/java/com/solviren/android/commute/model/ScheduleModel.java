/*
 * Immutable schedule with an id, an active flag, and one row per day listing commute indices. Rows
 * are copied on the way in and out, so callers cannot change stored rows, and setCommutesForDay
 * grows the row array when needed. buildDayModelList turns the rows into DayModel values and
 * treats a day as a work day when its row contains commute index 1.
 */
package com.solviren.android.commute.model;

import com.solviren.android.common.model.AbstractModel;
import com.solviren.android.commute.constants.DayOfTheWeek;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class ScheduleModel extends AbstractModel {

    public static final ScheduleModel EMPTY_SCHEDULE = new ScheduleModel(0, false, null);
    private final int mId;
    private final boolean mActive;
    private final int[][] mDayToCommutes; // array of days,
    // each which is an array of int, which index
    // points to a commute

    public ScheduleModel(int id, boolean active, int[][] dayToCommutes) {
        mId = id;
        mActive = active;
        mDayToCommutes = copyOf2dArray(dayToCommutes, 0);
    }

    public ScheduleModel(ScheduleModel source) {
        this(emptyIfNull(source).getId(), emptyIfNull(source).isActive(), emptyIfNull(source).mDayToCommutes);
    }

    /**
     * Allocates max(minLength, source.length) rows, each starting as an empty int array, then
     * copies the source rows in, turning null rows into empty ones. Example: a 2-row source with
     * minLength 5 gives 5 rows, the last 3 empty.
     */
    private static int[][] copyOf2dArray(final int[][] source, final int minLength) {
        final int[][] result;
        if (source == null) {
            result = (int[][]) Array.newInstance(int.class, minLength, 0);
        } else {
            result = (int[][]) Array.newInstance(int.class, Math.max(minLength, source.length), 0);
            for (int i = 0; i < source.length; ++i) {
                result[i] = copyOfArray(source[i]);
            }
        }
        return result;
    }

    private static int[] copyOfArray(int[] source) {
        return source == null ? new int[0] : Arrays.copyOf(source, source.length);
    }

    public static ScheduleModel emptyIfNull(ScheduleModel scheduleModel) {
        return scheduleModel != null ? scheduleModel : EMPTY_SCHEDULE;
    }

    private boolean isPlaceInCommutesForDay(int day, int index) {
        // ArrayUtils.toObject boxes the ints. Arrays.asList on a raw int[] would give a
        // one-element list holding the array itself, and contains would never find an Integer.
        return Arrays.asList(ArrayUtils.toObject(getCommutesForDay(day))).contains(index);
    }

    public static int[] nonWorkDayCommutes() {
        return new int[]{};
    }

    public static int[] workDayCommutes() {
        return new int[]{0, 1};
    }

    public List buildDayModelList() {
        List<DayModel> list = new ArrayList<DayModel>();
        for (int i = 0; i < getDays(); ++i) {
            // Row i maps to DayOfTheWeek.values()[i], so getDays must not exceed the number of
            // DayOfTheWeek constants.
            list.add(new DayModel(DayOfTheWeek.values()[i], isPlaceInCommutesForDay(i, 1)));
        }
        return list;
    }

    public int[] getCommutesForDay(final int day) {
        // A day past the last row returns an empty array instead of failing.
        return day < mDayToCommutes.length ? Arrays.copyOf(
                mDayToCommutes[day],
                mDayToCommutes[day].length) : new int[0];
    }

    public int[][] getDayToCommutes() {
        return copyOf2dArray(mDayToCommutes, 0);
    }

    public int getDays() {
        return mDayToCommutes.length;
    }

    public int getId() {
        return mId;
    }

    public boolean isActive() {
        return mActive;
    }

    public ScheduleModel setActive(boolean active) {
        return active != mActive ? new ScheduleModel(mId, active, getDayToCommutes()) : this;
    }

    public ScheduleModel setCommutesForDay(final int day, int[] commutes) {
        // Example: with no rows, setCommutesForDay(4, {0,1}) yields rows 0 to 3 empty and row 4
        // holding {0,1}.
        final int[][] dayToCommutes = copyOf2dArray(mDayToCommutes, day + 1);
        dayToCommutes[day] = copyOfArray(commutes);
        return new ScheduleModel(mId, mActive, dayToCommutes);
    }

}
