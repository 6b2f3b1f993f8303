/*
 * Converts between pixels and scaled pixels using the display's scaledDensity, which folds the
 * user's font scale into screen density.
 */
package com.solviren.android.commute.util;

import android.content.Context;

/**
 * Unit conversions for text sizes.
 */
public final class UiUtil {

    private UiUtil() {
    }

    public static float px2sp(Context context, float px) {
        // Example: with scaledDensity 2, 30 px becomes 15 sp.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float sp2px(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
