/*
 * Checks that HttpDateTime.parse reads each accepted header date form, lower-cased text included,
 * and that a cookie's expires attribute goes through the same parsing. The second test checks that
 * unreadable or impossible dates throw IllegalArgumentException and that a cookie with such a date
 * keeps -1 as its expiry.
 */
package com.garrobex.metrics.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpDateTimeTest {

    /**
     * Epoch milliseconds; every form in the first test must parse to this same value.
     */
    private static final long NOV_6_1994_08_49_37_GMT = 784111777000L;

    @Test
    public void headerAndCookieDatesAreReadInEachFormAndCase() {
        assertEquals(NOV_6_1994_08_49_37_GMT, HttpDateTime.parse("Sun, 06 Nov 1994 08:49:37 GMT"));
        assertEquals(NOV_6_1994_08_49_37_GMT, HttpDateTime.parse("Sunday, 06-Nov-94 08:49:37 GMT"));
        // In this form the single-digit day is padded with a space, and the year comes last.
        assertEquals(NOV_6_1994_08_49_37_GMT, HttpDateTime.parse("Sun Nov  6 08:49:37 1994"));
        // HttpHeaders lower-cases header values
        assertEquals(NOV_6_1994_08_49_37_GMT, HttpDateTime.parse("sun, 06 nov 1994 08:49:37 gmt"));
        // a two-digit year below 70 is in this century
        assertEquals(1136073600000L, HttpDateTime.parse("Sunday, 01-Jan-06 00:00:00 GMT"));

        HttpCookie cookie = HttpCookie.parse("id=7; expires=Sun, 06-Nov-1994 08:49:37 GMT; domain=example.com");
        assertEquals(NOV_6_1994_08_49_37_GMT, cookie.expiry);
    }

    @Test
    public void textThatNamesNoDateIsRefused() {
        // The three cases are no date at all, an unknown month name, and a day that November
        // lacks, which must be refused rather than rolled over.
        for (String text : new String[] {"tomorrow", "Sun, 06 Nox 1994 08:49:37 GMT", "Thu, 31 Nov 1994 08:49:37 GMT"}) {
            try {
                HttpDateTime.parse(text);
                // Reached only if parse returns normally; the offending text becomes the failure
                // message.
                fail(text);
            } catch (IllegalArgumentException expected) {
            }
        }
        // a cookie with an unreadable expiry keeps none
        assertEquals(-1, HttpCookie.parse("id=7; expires=Sun, 06-Nox-1994 08:49:37 GMT; domain=example.com").expiry);
    }
}
