package com.solviren.android.commute.services.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.facebook.AppEventsLogger;
import com.garrobex.mobile.core.AndroidID;
import com.solviren.android.common.util.StringUtils;
import com.solviren.android.commute.event.ActivityCreatedEvent;
import com.solviren.android.commute.event.ActivityResumedEvent;
import com.mobileapptracker.MobileAppTracker;

import de.greenrobot.event.EventBus;

/**
 * Class that initializes the SDKs used to track ad conversions.
 */
public class TrackingSdkService {

    static final String LOG_TAG = TrackingSdkService.class.getName();

    /**
     * Created eagerly at class load; getInstance() always returns this one object.
     */
    private static final TrackingSdkService INSTANCE = new TrackingSdkService();

    /**
     * MobileAppTracker instance.
     */
    MobileAppTracker mMobileAppTracker;
    private boolean mIsInitialized;

    /**
     * Private constructor.
     */
    private TrackingSdkService() {
        // prevent external instantiation of singleton instance
    }

    /**
     * Provides a handle to the singleton instance of this class.
     *
     * @return the singleton instance of this class.
     */
    public static TrackingSdkService getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the advertising id (AndroidID) on a background thread and hands it to HasOffers.
     *
     * @param activity Android Activity, providing the context.
     */
    private void setUpPlayServicesAdId(final Activity activity) {
        // Runs off the calling thread; with no ad id (only the device id) none is set.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                AndroidID.Info adInfo = AndroidID.getInfo(activity.getApplicationContext());
                // Set the HasOffers Android IDs
                if (adInfo.type == AndroidID.IDType.AD) {
                    mMobileAppTracker.setGoogleAdvertisingId(adInfo.adId, adInfo.limitAdTracking);
                }
            }
        });

        // Start thread
        thread.start();
    }

    /**
     * Tells the Facebook SDK to log data (needed to track the app install & events), but only if the necessary facebook
     * parameter is provided.
     *
     * @param activity Android Activity used to provide the context for Facebook SDK activation.
     */
    void activateFacebook(Activity activity) {
        if (StringUtils.isNotBlank("YOUR_FACEBOOK_APP_ID")) {
            // Throwable is swallowed so a Facebook SDK failure cannot break resume handling.
            try {
                com.facebook.AppEventsLogger.activateApp(activity, "YOUR_FACEBOOK_APP_ID");
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Tell HasOffers MobileAppTracker that the Activity has been resumed. This comes from Android resume lifecycle method.
     *
     * @param activity Android Activity used to provide the context for HasOffers SDK activation.
     */
    void activateHasOffers(Activity activity) {
        // Null until initializeHasOffers has assigned it, so a resume before that, or after it
        // failed early, skips HasOffers.
        if (mMobileAppTracker != null) {
            mMobileAppTracker.setReferralSources(activity);
            // Notify MobileAppTracker of app open
            mMobileAppTracker.measureSession();
        }
    }

    public void initialize() {
        // Only the first call acts; later calls do nothing.
        if (!mIsInitialized) {
            EventBus.getDefault().register(this);
            mIsInitialized = true;
        }
    }

    /**
     * Initializes the HasOffers SDK.
     *
     * @param activity Android Activity used to provide the context for HasOffers SDK activation.
     */
    void initializeHasOffers(final Activity activity) {
        // Catching Throwable means the first failing step, such as getDeviceId without phone-state
        // permission, silently skips every step after it.
        try {
            MobileAppTracker.init(activity.getApplicationContext(), "YOUR_HASOFFERS_ADVERTISER_ID", "YOUR_HASOFFERS_CONVERSION_KEY");

            // Set the HasOffers tracking instance
            mMobileAppTracker = MobileAppTracker.getInstance();

            // Must follow the assignment above, because the background thread reads
            // mMobileAppTracker.
            setUpPlayServicesAdId(activity);

            // Set the HasOffers ANDROID_ID
            String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            mMobileAppTracker.setAndroidId(androidId);

            // Set the HasOffers Phone IDs
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();
            mMobileAppTracker.setDeviceId(deviceId);

            WifiManager wimanager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);

            // getConnectionInfo() is checked for null before its MAC address is read.
            if (wimanager != null && wimanager.getConnectionInfo() != null) {
                mMobileAppTracker.setMacAddress(wimanager.getConnectionInfo().getMacAddress());
            }
        } catch (Throwable e) {
        }
    }

    /**
     * EventBus delivers onEventMainThread handlers on the main thread; each created activity
     * repeats the whole HasOffers setup.
     */
    public void onEventMainThread(ActivityCreatedEvent event) {
        initializeHasOffers(event.getActivity());
    }

    public void onEventMainThread(ActivityResumedEvent event) {
        activateHasOffers(event.getActivity());
        activateFacebook(event.getActivity());
    }

}
