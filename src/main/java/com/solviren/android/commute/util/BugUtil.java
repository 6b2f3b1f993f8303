/*
 * Builds a plain-text bug-report summary of the running app and device. getAllInfo joins six
 * one-line sections: app version from the App singleton, Android build and device model from
 * Build, the cache directory, memory figures from Runtime, Debug and ActivityManager, and display
 * metrics read through the activity's window manager. Every helper except getAllInfo is public and
 * can be used on its own.
 */
package com.solviren.android.commute.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.solviren.android.common.util.StringUtils;
import com.solviren.android.commute.app.App;
import com.solviren.android.util.FileUtilities;

public final class BugUtil {


    private static final String TAG = StringUtils.getShortTag(BugUtil.class);

    private BugUtil() {
        // noop
    }

    /**
     * @return A string containing information intended to aid in debugging and providing environment for bug report.
     */
    public static String getAllInfo(Activity activity) {
        // Each of the six sections is followed by a newline, so the result also ends with one.
        // getDisplayInfo needs an Activity for its window manager, which is why this method takes
        // an Activity rather than a Context.
        return String.format(
                "%s\n%s\n%s\n%s\n%s\n%s\n",
                getAppVer(),
                getPlatformBuild(),
                getModel(),
                getAppLoc(activity),
                getMemInfo(activity),
                getDisplayInfo(activity));
    }

    public static String getAppLoc(Context context) {
        context.getApplicationInfo();
        return String.format(
                "Cache Dir: %s",
                FileUtilities.getCacheDir(context));
    }

    public static String getAppVer() {
        // Version code is an int, so it uses %d; the name and hash are inserted as text.
        return String.format(
                "App Version: %d (%s); %s",
                App.getInstance().getVersionCode(),
                App.getInstance().getVersionName(),
                App.getInstance().getHash());
    }

    public static String getDensityName(float density) {
        // Worked example: density 2.0 yields "2.0 (xhdpi)".
        String string = String.valueOf(density) + " (";
        string += getDensityNameString(density);
        string += ")";
        return string;
    }

    public static String getDensityNameString(float density) {
        // Thresholds are tested from highest to lowest and the first match wins, so 3.5 gives
        // xxhdpi, 1.5 gives hdpi, and anything below 1.0, such as 0.75, falls through to ldpi.
        String density_bucket = density >= 4.0 ? "xxxhdpi" : density >= 3.0 ? "xxhdpi"
                : density >= 2.0 ? "xhdpi" : density >= 1.5 ? "hdpi"
                        : density >= 1.0 ? "mdpi" : "ldpi";
        return density_bucket;
    }

    public static String getDisplayInfo(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = activity.getWindowManager();
        // Fills dm in place from the default display; the fields are read only after this call.
        wm.getDefaultDisplay().getMetrics(dm);
        return String.format(
                "Display: %s, %sdp, %spx x %spx",
                getDensityName(dm.density),
                dm.densityDpi,
                dm.widthPixels,
                dm.heightPixels);
    }

    public static String getLocale(Context context) {
        return String.format("Locale: %s", context.getResources().getConfiguration().locale.getDisplayName());
    }

    public static String getMemInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Runtime and Debug report bytes, and two integer divisions by 1024 round down to whole
        // MB, e.g. 201326592 bytes becomes 192. The two memory classes are already in MB, so they
        // are printed as they are.
        return String.format("Memory: %sMB ttl, %sMB max, %sMB native, %dMB std/%dMB lg",
                Runtime.getRuntime().totalMemory() / 1024 / 1024,
                Runtime.getRuntime().maxMemory() / 1024 / 1024,
                Debug.getNativeHeapSize() / 1024 / 1024,
                activityManager.getMemoryClass(),
                activityManager.getLargeMemoryClass());
    }

    /**
     * @return A string containing the phone model, device name, and brand.
     */
    public static String getModel() {
        return String.format("Model/Device/Carrier: %s/%s/%s",
                Build.MODEL,
                Build.DEVICE,
                Build.BRAND);
    }

    /**
     * @return A string containing the android version to which this platform is built.
     */
    public static String getPlatformBuild() {
        // SDK_INT is an int, but %s formats it as text just the same.
        return String.format("Android: %s (%s)", Build.DISPLAY, Build.VERSION.SDK_INT);
    }
}
