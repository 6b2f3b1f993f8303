package com.solviren.android.common.util;

import java.util.Formatter;
import java.util.Locale;

public class DistanceData {

    public double distance;
    public String unitName;

    public String getDistance() {
        // show one decimal place, unless the value rounds to a whole number
        Formatter formatMaker = new Formatter(Locale.getDefault());
        // 2.96 rounds to 30 tenths and prints "3". 2.94 rounds to 29 tenths and prints "2.9".
        if (Math.round(distance * 10.0) % 10.0 == 0) {
            // Formatting uses the default locale, so the decimal separator may be a comma.
            formatMaker.format("%.0f", distance);
        } else {
            formatMaker.format("%.1f", distance);
        }

        String result = formatMaker.toString();
        formatMaker.close();
        return result;
    }
}
