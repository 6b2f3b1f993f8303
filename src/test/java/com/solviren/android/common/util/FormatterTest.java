package com.solviren.android.common.util;

import static org.junit.Assert.assertEquals;

import com.solviren.android.common.model.RouteOptions;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatterTest {

    @Test
    public void distanceIsShownInTheChosenUnitAndSubUnitBelowTheThreshold() {
        Locale.setDefault(Locale.US);
        DistanceFormatter formatter = new DistanceFormatter(Locale.US);
        assertEquals("2.5 Mi", formatter.milesToString(2.5));
        assertEquals("1 Mi", formatter.milesToString(1.0));
        assertEquals("180 Yds", formatter.milesToString(0.1));

        formatter.setUnits(RouteOptions.Units.KILOMETERS);
        formatter.setSpeakable(true);
        assertEquals("3 kilometers", formatter.metersToString(3000));
        assertEquals("1 kilometer", formatter.metersToString(1000));
        assertEquals("150 meters", formatter.metersToString(150));
    }
}
