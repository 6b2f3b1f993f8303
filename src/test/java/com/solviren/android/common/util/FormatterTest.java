/*
 * Checks the distance, speed and speech formatters under US English. The distance and speed tests
 * cover unit choice, speakable long unit names and the switch to a smaller unit for short
 * distances. The speech test covers the English formatter spelling out street and state parts,
 * while a French formatter returns its input unchanged.
 */
package com.solviren.android.common.util;

import static org.junit.Assert.assertEquals;

import com.solviren.android.common.model.RouteOptions;
import com.solviren.android.common.speech.SpeechFormatter;
import com.solviren.android.common.speech.SpeechFormatterFactory;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatterTest {

    @Test
    public void distanceIsShownInTheChosenUnitAndSubUnitBelowTheThreshold() {
        // The default locale is set as well as the formatter's own locale, so that "2.5" is
        // expected with a decimal point on any machine.
        Locale.setDefault(Locale.US);
        DistanceFormatter formatter = new DistanceFormatter(Locale.US);
        assertEquals("2.5 Mi", formatter.milesToString(2.5));
        assertEquals("1 Mi", formatter.milesToString(1.0));
        // 0.1 mi is 176 yards, and the expected "180" shows the yard figure rounded to the nearest
        // ten.
        assertEquals("180 Yds", formatter.milesToString(0.1));

        formatter.setUnits(RouteOptions.Units.KILOMETERS);
        formatter.setSpeakable(true);
        // Speakable output uses whole words, singular at exactly one unit ("1 kilometer"), and 150
        // m stays in meters.
        assertEquals("3 kilometers", formatter.metersToString(3000));
        assertEquals("1 kilometer", formatter.metersToString(1000));
        assertEquals("150 meters", formatter.metersToString(150));
    }

    @Test
    public void speedIsShownInTheChosenUnit() {
        SpeedFormatter formatter = new SpeedFormatter(Locale.US);
        // 13.3 m/s × 2.237 ≈ 29.75 mph, shown rounded as 30.
        assertEquals("30 mph", formatter.metersPerSecondToString(13.3));
        formatter.setUnits(RouteOptions.Units.KILOMETERS);
        formatter.setSpeakable(true);
        // 10 m/s × 3.6 = 36 km/h, and 30 mph × 1.609 ≈ 48.3, shown as 48.
        assertEquals("36 kilometers per hour", formatter.metersPerSecondToString(10));
        assertEquals("48 kilometers per hour", formatter.milesPerHourToString(30));
    }

    @Test
    public void englishSpeechSpellsOutStreetsAndStatesOtherLanguagesPassThrough() {
        SpeechFormatter english = SpeechFormatterFactory.makeFormatter(Locale.US);
        // A leading "St" becomes "Saint", the route number 495 is split as "4 95", a four-digit
        // house number is read in pairs, and the words after the first are lower-cased. The state
        // abbreviation is trimmed before it is expanded.
        assertEquals("Saint louis ave", english.formatStreetName("St Louis Ave"));
        assertEquals("I 4 95", english.formatStreetName("I 495"));
        assertEquals("16 00 pennsylvania ave", english.formatStreetNumber("1600 Pennsylvania Ave"));
        assertEquals("New York", english.formatStateName(" NY "));
        assertEquals("Rue de Rivoli", SpeechFormatterFactory.makeFormatter(Locale.FRANCE).formatStreetName("Rue de Rivoli"));
    }
}
