/*
 * Static helpers that convert clock times between "H:mm" strings, hour and minute integers, a
 * 12-hour display form and Date values. The two format objects are built once and shared by every
 * call.
 */
package com.solviren.android.commute.view;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtil {

    private static final DateFormat ISO_8601_DATE_FORMAT;
    private static final String LOG_TAG = TimeUtil.class.getName();
    private static final DateFormat SIMPLE_TIME_FORMAT;

    static {
        ISO_8601_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        SIMPLE_TIME_FORMAT = new SimpleDateFormat("h:mm a");
    }

    public static String createFriendlyTime(int hourOfDay, int minuteOfHour) {
        StringBuilder sb = new StringBuilder();
        // Pads the minute to two digits and uses am for hours 0 to 11. For example, (13, 5) gives
        // "1:05 pm" and (0, 30) gives "12:30 am".
        sb.append(getConvertedHour(hourOfDay)).append(":").append((minuteOfHour < 10) ? "0" : "").append(minuteOfHour)
                .append((hourOfDay < 12) ? " am" : " pm");
        return sb.toString();
    }

    public static String createFriendlyTime(String time) {
        // Parses the "H:mm" string first, so "17:45" becomes "5:45 pm".
        return createFriendlyTime(getHours(time), getMinutes(time));
    }

    public static String createTime(int hourOfDay, int minuteOfHour) {
        StringBuilder sb = new StringBuilder();
        // A 24-hour form with the hour unpadded. (7, 5) gives "7:05", which getHours and
        // getMinutes parse back to 7 and 5.
        sb.append(hourOfDay).append(":").append((minuteOfHour < 10) ? "0" : "").append(minuteOfHour);
        return sb.toString();
    }

    public static String dateToSimpleTimeString(Date timeStamp) {
        if (timeStamp == null) {
            return "";
        }
        return SIMPLE_TIME_FORMAT.format(timeStamp);
    }

    private static int getConvertedHour(int hourOfDay) {
        // Maps 0 and 12 to 12 and every other hour to its remainder mod 12, so 15 becomes 3.
        hourOfDay = hourOfDay % 12;
        return (hourOfDay == 0) ? 12 : hourOfDay;
    }

    public static int getHours(String time) {
        int i = time.indexOf(":");
        // With no colon the hour is 0. Text before the colon that is not a number makes
        // Integer.valueOf throw a NumberFormatException.
        return (i >= 0) ? Integer.valueOf(time.substring(0, i)) : 0;
    }

    public static int getMinutes(String time) {
        int j = 0;
        int i = time.indexOf(":");
        // The minute stays 0 when there is no colon or nothing after it, so "7:" yields 0.
        if (i >= 0 && time.length() > i + 1) {
            j = Integer.valueOf(time.substring(i + 1));
        }
        return j;
    }

    public static Date iso8601StringToDate(String iso8601Date) {
        Date date = null;
        try {
            date = ISO_8601_DATE_FORMAT.parse(iso8601Date);
        } catch (ParseException e) {
            String errString = "Failed to parse " + iso8601Date + " as iso-8601";
        }
        // Returns null when the string does not parse.
        return date;
    }
}
