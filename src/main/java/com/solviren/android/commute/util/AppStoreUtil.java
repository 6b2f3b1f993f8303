package com.solviren.android.commute.util;

import android.content.Context;
import android.net.Uri;

/**
 * Utility class for getting information regarding the current app store host for the application.
 */
public class AppStoreUtil {

    /**
     * Holds only static helpers, so instances are never created.
     */
    private AppStoreUtil() {

    }

    /**
     * The package names of Mapquest Apps that we are interested in
     */
    public enum MapquestApp {
        ACE("com.solviren.android.ace"),
        COMMUTE("com.solviren.android.commute");

        private String mPackageName;

        private MapquestApp(String packageName) {
            mPackageName = packageName;
        }

        public final String packageName() {
            return mPackageName;
        }
    }

    /**
     * Which store installed this app, judged from the installer package name.
     */
    private enum Store {
        GOOGLE,
        AMAZON,
        UNKNOWN
    }

    /**
     * Base URLs of the app stores.
     */
    private enum AppStoreUrlInfo{
        PLAY_URL_INFO("https://play.google.com/store/apps/details", "id"),
        AMAZON_URL_INFO("http://www.amazon.com/gp/mas/dl/android", "p");

        private String mBaseUrl;
        private String mAppParam;

        private AppStoreUrlInfo(String baseUrl, String appParam) {
            mBaseUrl = baseUrl;
            mAppParam = appParam;
        }

        public final String baseUrl() {
            return mBaseUrl;
        }

        public final String mAppParam() {
            return mAppParam;
        }
    }

    /**
     * Retrieves the app store for the app
     */
    private static Store getStore(Context context) {
        // This is null when no store recorded the install, e.g. a sideloaded build, which leaves
        // UNKNOWN.
        String packageManager = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        Store store = Store.UNKNOWN;
        // Comparing from the literal side keeps a null installer name from throwing.
        if("com.android.vending".equals(packageManager)) {
            store = Store.GOOGLE;
        } else if("com.amazon.venezia".equals(packageManager)) {
            store = Store.AMAZON;
        }
        return store;
    }

    /**
     * Retrieves the app store description for the app
     */
    public static String getStoreDescription (Context context ) {
        // Gives the enum constant name: "GOOGLE", "AMAZON" or "UNKNOWN".
        return getStore(context).toString();
    }

    /**
     * Returns a uri that points to a URL for the storefront
     */
    public static Uri getStoreUri(Context context, MapquestApp app) {
        AppStoreUrlInfo storeInfo = pickUrl(context);
        return Uri.parse(storeInfo.baseUrl()).buildUpon().
                appendQueryParameter(storeInfo.mAppParam(), app.packageName()).build();
    }

    /**
     * Retrieves the app store url for the app
     */
    private static AppStoreUrlInfo pickUrl(Context context) {
        AppStoreUrlInfo appStoreUrlInfo = AppStoreUrlInfo.PLAY_URL_INFO;

        switch(getStore(context)) {
            case GOOGLE:
                appStoreUrlInfo = AppStoreUrlInfo.PLAY_URL_INFO;
                break;
            case AMAZON:
                appStoreUrlInfo=  AppStoreUrlInfo.AMAZON_URL_INFO;
                break;
            // UNKNOWN falls back to the Play Store URL.
            default:
                appStoreUrlInfo = AppStoreUrlInfo.PLAY_URL_INFO;
        }

        return appStoreUrlInfo;
    }

}
