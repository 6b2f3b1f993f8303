/*
 * Compares the running SDK_INT with Jelly Bean and Jelly Bean MR1, so callers can guard calls to
 * APIs added at those levels.
 */
package com.solviren.android.common.util;

import android.os.Build;

/**
 * Checks of the platform version the app runs on.
 */
public final class ApiUtil {

    private ApiUtil() {
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
