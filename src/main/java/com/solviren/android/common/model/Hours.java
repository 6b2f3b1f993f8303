/*
 * Collects opening intervals per day, keyed by three-letter day names that sort Monday to Sunday.
 * addInterval normalises the day name and turns "kk:mm:ss" times into lowercase 12-hour text
 * before storing them. hasValidData reports whether any day has intervals.
 */
package com.solviren.android.common.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class Hours {
    private static final String LOG_TAG = Hours.class.getName();

    private static final DateFormat SOURCE_TIME_FORMAT = new SimpleDateFormat("kk:mm:ss");
    private static final DateFormat DISPLAY_TIME_FORMAT = new SimpleDateFormat("h:mm a");

    public Hours() {
    }

    /**
     * Copies the map entries, but each day's interval list is the same object in both, so adding
     * to a day already present changes both copies.
     */
    public Hours(Hours hours) {
        this.days.clear();
        this.days.putAll(hours.days);
    }

    public class Interval {
        public final String start;
        public final String end;

        public Interval(String start, String end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * The comparator runs keys through the enum's valueOf, so a key that is not exactly one of its
     * names throws IllegalArgumentException on insertion.
     */
    private final Map days = new TreeMap<String, List<Interval>>(new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            return OrderedDaysOfTheWeek.valueOf(lhs).compareTo(OrderedDaysOfTheWeek.valueOf(rhs));
        }
    });

    enum OrderedDaysOfTheWeek { Mon, Tue, Wed, Thu, Fri, Sat, Sun }

    private String formatDayName(String dayName) {
        // "MONDAY" and "monday" both become "Mon".
        if (dayName != null && dayName.length() > 3) {
            dayName = dayName.substring(0, 3);
        }
        return StringUtils.capitalize(StringUtils.lowerCase(dayName));
    }

    private String formatTime(String time) {
        // "13:30:00" gives "1:30 pm"; text that fails to parse keeps "???".
        String result = "???";

        try {
            Date date = SOURCE_TIME_FORMAT.parse(time);
            result = DISPLAY_TIME_FORMAT.format(date).toLowerCase();
        } catch (ParseException e) {
            // unparseable times keep the "???" placeholder
        }

        return result;
    }

    public void addInterval(String dayName, String startTime, String endTime) {
        // An interval missing its day, start or end is dropped without notice.
        if (StringUtils.isNotEmpty((CharSequence) dayName) && StringUtils.isNotEmpty((CharSequence) startTime) && StringUtils.isNotEmpty((CharSequence) endTime)) {
            dayName = formatDayName(dayName);

            if (! days.containsKey(dayName)) {
                days.put(dayName, new ArrayList<Interval>());
            }

            ((List)days.get(dayName)).add(new Interval(formatTime(startTime), formatTime(endTime)));
        }
    }

    public Map getDays() {
        return days;
    }

    public boolean hasValidData() {
        return days.size() > 0;
    }

}
