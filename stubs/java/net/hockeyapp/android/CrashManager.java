/*
 * Stand-in (stubs/) for the HockeyApp crash-report SDK, a service that can't be had: register keeps the
 * app id and the listener and sends nothing.
 */
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    private static String sAppId;
    private static CrashManagerListener sListener;

    /**
     * Only stores the id and listener here, unlike HockeyApp's register, which looks for saved
     * crash reports and sends them.
     */
    public static void register(Context context, String appId, CrashManagerListener listener) {
        sAppId = appId;
        sListener = listener;
    }
}
