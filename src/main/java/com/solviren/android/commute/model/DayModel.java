/*
 * Immutable pairing of a DayOfTheWeek with a work-day flag; a null source in the copy constructor
 * yields a copy of EMPTY_DAY, which is Sunday and not a work day.
 */
package com.solviren.android.commute.model;

import android.content.Context;

import com.solviren.android.common.model.AbstractModel;
import com.solviren.android.commute.constants.DayOfTheWeek;

public class DayModel extends AbstractModel {

    public static final DayModel EMPTY_DAY = new DayModel(DayOfTheWeek.SUNDAY, false);
    private final DayOfTheWeek mDay;
    private final boolean mIsWorkDay;

    public DayModel(DayOfTheWeek day, boolean isWorkDay) {
        mDay = day;
        mIsWorkDay = isWorkDay;
    }

    public DayModel(final DayModel dayModel) {
        this(emptyIfNull(dayModel).getDay(), emptyIfNull(dayModel).isWorkDay());
    }

    public static DayModel emptyIfNull(DayModel dayModel) {
        return dayModel != null ? dayModel : EMPTY_DAY;
    }

    public DayOfTheWeek getDay() {
        return mDay;
    }

    /**
     * Delegates to the DayOfTheWeek constant, which needs a Context to produce its name.
     */
    public String getName(Context context) {
        return mDay.getName(context);
    }

    public boolean isWorkDay() {
        return mIsWorkDay;
    }

}
