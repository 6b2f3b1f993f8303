/*
 * Stand-in (stubs/) for the HasOffers MobileAppTracker attribution SDK, an ad service that can't be had:
 * a plain singleton that takes the ids it is given and measures and sends nothing. Only the members
 * TrackingSdkService calls.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {

    private static MobileAppTracker sInstance;

    public static void init(Context context, String advertiserId, String conversionKey) {
        sInstance = new MobileAppTracker();
    }

    public static MobileAppTracker getInstance() {
        return sInstance;
    }

    public void setGoogleAdvertisingId(String id, boolean limitAdTracking) {
    }

    public void setReferralSources(Activity activity) {
    }

    /**
     * Sends nothing here, unlike the MobileAppTracker SDK, which records a session and reports it
     * to its service.
     */
    public void measureSession() {
    }

    public void setAndroidId(String androidId) {
    }

    public void setDeviceId(String deviceId) {
    }

    public void setMacAddress(String macAddress) {
    }
}
