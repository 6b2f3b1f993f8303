/*
 * Maps day indexes to constants and gives each day its name in the locale of the context's current
 * configuration.
 */
package com.solviren.android.commute.constants;

import android.content.Context;

import java.text.DateFormatSymbols;

/**
 * The days of the week, Sunday first: ordinal i is row i of a schedule's commutesForDay.
 */
public enum DayOfTheWeek {
    SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY;

    public static DayOfTheWeek get(int index) {
        // Valid indexes are 0 (SUNDAY) to 6 (SATURDAY); any other throws
        // ArrayIndexOutOfBoundsException.
        return values()[index];
    }

    /**
     * The day's name in the context's locale.
     */
    public String getName(Context context) {
        // getWeekdays() is indexed by Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
        return DateFormatSymbols.getInstance(context.getResources().getConfiguration().locale).getWeekdays()[ordinal() + 1];
    }
}
