/*
 * Stand-in (stubs/) for the push service SDK's helpers; the push service can't be had. Only the member
 * the app calls.
 */
package com.garrobex.push.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class SimplePushUtil {

    private SimplePushUtil() {
    }

    /**
     * A debuggable (development) build of the app.
     */
    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
