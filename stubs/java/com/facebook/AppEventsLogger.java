/*
 * Stand-in (stubs/) for the Facebook SDK's AppEventsLogger, an ad/attribution service that isn't used
 * here: activateApp does nothing. Only the member TrackingSdkService calls.
 */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

    /**
     * Does nothing here, unlike the Facebook SDK, which logs an app activation event.
     */
    public static void activateApp(Context context, String applicationId) {
    }
}
