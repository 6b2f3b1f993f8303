/*
 * Turns an http or cookie date string into epoch milliseconds by trying two regular expressions in
 * turn: a day-first pattern covering RFC 1123, RFC 850 and the cookie form, then asctime. A match
 * hands its six captured fields to toMillis, reordered to year, month, day and time. toMillis
 * builds the instant in GMT with a strict calendar. Text that matches neither pattern, or whose
 * fields name no real date, ends in IllegalArgumentException.
 */
package com.garrobex.metrics.http;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the dates of http headers and cookies, all in GMT and in any letter case (HttpHeaders
 * lower-cases header values): RFC 1123 "Sun, 06 Nov 1994 08:49:37 GMT", RFC 850
 * "Sunday, 06-Nov-94 08:49:37 GMT", the cookie form "Sun, 06-Nov-1994 08:49:37 GMT" and asctime
 * "Sun Nov  6 08:49:37 1994".
 */
public final class HttpDateTime {

  private static final String MONTHS = "janfebmaraprmayjunjulaugsepoctnovdec";

  // [weekday,] day month year time [GMT], with spaces or dashes between day, month and year
  private static final Pattern DAY_FIRST = Pattern.compile(
      "(?:[a-z]+,?\\s+)?(\\d{1,2})[ -]([a-z]{3})[ -](\\d{4}|\\d{2})\\s+(\\d{1,2}):(\\d{2}):(\\d{2})(?:\\s+(?:gmt|utc))?",
      Pattern.CASE_INSENSITIVE);

  // weekday month day time year
  private static final Pattern ASCTIME = Pattern.compile(
      "[a-z]+\\s+([a-z]{3})\\s+(\\d{1,2})\\s+(\\d{1,2}):(\\d{2}):(\\d{2})\\s+(\\d{4})",
      Pattern.CASE_INSENSITIVE);

  private HttpDateTime() {
  }

  /**
   * @return the time in milliseconds since the epoch
   * @throws IllegalArgumentException if the text is in none of these forms or names no real date
   */
  public static long parse(String timeString) {
      // Surrounding whitespace is dropped, and matches() then requires the whole rest to fit one
      // pattern; a leading weekday is matched but never checked against the date.
      String text = timeString.trim();
      Matcher m = DAY_FIRST.matcher(text);
      if (m.matches()) {
          return toMillis(m.group(3), m.group(2), m.group(1), m.group(4), m.group(5), m.group(6));
      }
      m = ASCTIME.matcher(text);
      if (m.matches()) {
          return toMillis(m.group(6), m.group(1), m.group(2), m.group(3), m.group(4), m.group(5));
      }
      throw new IllegalArgumentException("Unknown date format: " + timeString);
  }

  private static long toMillis(String year, String month, String day, String hour, String minute, String second) {
      int monthIndex = MONTHS.indexOf(month.toLowerCase(Locale.US));
      // Each month name starts at a multiple of three in MONTHS, so "nov" is found at 30 and
      // becomes month 10, zero-based as Calendar expects; a name not found gives -1, which also
      // fails this test and throws.
      if (monthIndex % 3 != 0) {
          throw new IllegalArgumentException("Unknown month: " + month);
      }
      int fullYear = Integer.parseInt(year);
      if (year.length() == 2) {
          // RFC 850's two-digit years: 70-99 are 1970-1999, 00-69 are 2000-2069
          fullYear += fullYear < 70 ? 2000 : 1900;
      }
      // not lenient, so a day, hour or minute out of range throws IllegalArgumentException
      Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"), Locale.US);
      calendar.setLenient(false);
      // clear() zeroes the milliseconds and every other field not set below, so the result is
      // always a whole number of seconds.
      calendar.clear();
      calendar.set(fullYear, monthIndex / 3, Integer.parseInt(day),
              Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second));
      return calendar.getTimeInMillis();
  }
}
