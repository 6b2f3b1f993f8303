/*
 * Runs the launched app for a set time on its clock. It prints the top activity and its texts
 * whenever they change. It taps the listed texts strictly in order, each only once it is on screen
 * and enabled. The loop ends early when no activity is left.
 */
package com.solviren.android.commute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README "Start"): the manifest's launcher activity with App as its application, run under
 * Robolectric against the local servers that stubs/start-servers.sh started. Prints each screen the app shows
 * (its activity and texts). Run by name (-Dtest=AppStart), it is not one of the tests. System properties:
 * - seconds: how long to run on the app's clock (default 60);
 * - taps: texts to tap, split by '|', each as soon as it shows and can be pressed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // Each 100 ms step of the app's clock gets 25 ms of real time for background work.
        AppDriver driver = new AppDriver(25).launch();
        // With no property, split yields one empty string, which the isEmpty check skips.
        String[] taps = System.getProperty("taps", "").split("\\|");
        int tapped = 0;
        String shown = "";
        // t counts app milliseconds; each pass either taps or steps, and a tap also steps, so each
        // pass is 100 ms.
        for (long t = 0; t < Long.getLong("seconds", 60) * 1000 && driver.activity() != null; t += 100) {
            if (!driver.toString().equals(shown)) {
                shown = driver.toString();
                System.out.println("== " + shown);
            }
            // Later texts are not tried until the current one has been tapped.
            if (tapped < taps.length && !taps[tapped].isEmpty() && driver.find(taps[tapped]) != null
                    && driver.find(taps[tapped]).isEnabled()) {
                System.out.println("> tap " + taps[tapped]);
                driver.tap(taps[tapped++]);
            } else {
                driver.step();
            }
        }
        System.out.println("== " + driver);
    }
}
