/*
 * Gathers device, app, locale, network and advertising details into static fields and helpers, and
 * builds URL-encoded strings and short MD5 signatures from them. initialize must run first: it
 * stores the application context that most getters read, records the screen metrics and starts a
 * background thread that fills the advertising ID and limit-ad-tracking cache.
 * fetchAdvertisingInfo binds to the Google Play advertising service, waits for its binder through
 * AdvertisingServiceConnection's queue, and reads both values through AdvertisingServiceInterface.
 * If that fails, it falls back to limiting tracking and to the ANDROID_ID. getAdvertisingId and
 * isLimitAdTrackingEnabled fetch lazily when the cache is still null.
 */
package com.garrobex.metrics;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Provides common read-only static utilities for global use
 */
public class MetricsUtil {
    /**
     * Set only by initialize; getAppVersion, getPackageName, getNetworkOperator, getNetworkType
     * and getAdvertisingId read it, so they need initialize to have run first.
     */
    private static Context appContext = null;

    /**
     * A null value here and in limitAdTracking means "not fetched yet"; the lazy getters use that
     * to decide whether to call fetchAdvertisingInfo.
     */
    private static String advertisingId = null;
    /**
     * Boxed so that null can mean "unknown"; after any completed fetchAdvertisingInfo call it is
     * non-null, because the fallback sets it to true.
     */
    private static Boolean limitAdTracking = null;

    /**
     * These stay 0 until initialize finds a window manager and a default display.
     */
    private static int densityDpi = 0;
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    /** Look-up table for MD5 hash */
    private static final char[] HEX_DIGITS = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
    
    private static final String TAG = MetricsUtil.class.getSimpleName();

    private MetricsUtil() {}

    /**
     * Initializes Metrics with the application Context.
     * @param context the Context of the application.
     */
    public static void initialize(Context context) {
        AOLMetrics.logCaller();

        if (context == null) {
            throw new IllegalArgumentException("Please provide a context.");
        }

        // Set the application context for global access
        appContext = context.getApplicationContext();

        // Fetch the advertising ID in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                // fetchAdvertisingInfo throws when it runs on the main looper's thread, so it gets
                // its own thread here; initialize itself may be called from the UI thread without
                // blocking.
                fetchAdvertisingInfo(context.getApplicationContext());
            }
        }).start();

        // Save the display metrics
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If either the window manager or the display is missing, the three metric fields keep
        // their previous values, which are 0 on first use.
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);

                densityDpi = metrics.densityDpi;
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            }
        }
    }

    /**
     * Determines if a string is null or empty
     * @param text the string to check
     * @return if the string is null or empty
     */
    public static boolean isEmpty(CharSequence text) {
        return (text == null) || (0 == text.length());
    }
    
    /**
     * Appends the Android application suffix to the given host name
     * @param host host name
     * @return the host name followed by ".android.application"
     */
    public static String toAndroidAppId(String host) {
        return host + ".android.application";
    }

    /**
     * Gets the device manufacturer product, if available
     * @return product as a string
     */
    public static String getDeviceProduct() {
        return Build.PRODUCT;
    }

    /**
     * Gets the operating system version, if available
     * @return version as a string
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Gets the app version name, if available
     * @return the app version name or "?"
     */
    public static String getAppVersion() {
        String appVersion = "?";
        
        try {
            // A NameNotFoundException leaves the "?" default, so callers always get a non-null
            // string unless versionName itself is null.
            appVersion = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep "?" as the version
        }
        
        return appVersion;
    }

    public static String getLocale() {
        Locale locale = Locale.getDefault();
        // Joins language and country with an underscore, for example "en_US". A locale without a
        // country gives "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * Determines the time zone using the system default
     * @return time zone ID
     */
    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The time zone expressed as the GMT offset
     * @return hours offset expressed in the format: GMT+/-x.
     */
    public static String getGmtOffset() {
        StringBuilder gmtOffset = new StringBuilder("GMT");

        // Integer division truncates toward zero. -18000000 ms gives -5 and "GMT-5", while
        // +19800000 ms (5.5 h) gives 5 and "GMT+5". The fractional half hour is dropped, and an
        // offset of 0 yields just "GMT". The daylight-saving shift is not included because
        // getRawOffset excludes it.
        int offsetHours = TimeZone.getDefault().getRawOffset() / 3600000;
        if (offsetHours > 0) {
            gmtOffset.append("+").append(offsetHours);
        } else if (offsetHours < 0) {
            gmtOffset.append(offsetHours);
        }

        return gmtOffset.toString();
    }

    public static int getDensityDpi () {
        return densityDpi;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static String getPackageName() {
        return appContext.getPackageName();
    }

    /**
     * Converts the URL into an RFC1738-compliant string, however this implementation also
     * supports encoding of Unicode characters.
     * @param value URL to encode
     * @return encoded URL
     */
    @SuppressLint("DefaultLocale")
    public static String urlEncode(String value) {
        StringBuilder buffer = new StringBuilder();

        // A null or empty input returns "".
        if (!isEmpty(value)) {
            int length = value.length();
            
            for (int i = 0; i < length; ++i) {
                char c = value.charAt(i);
                // Characters in this set (letters, digits, - . ! ~ * ' ( ) and the NUL character
                // appended to the set) are copied through unchanged, despite the variable's name.
                boolean unsafe = -1 != ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-.!~*'()" + (char) 0).indexOf((char) c);

                if (unsafe) {
                    buffer.append((char)c);
                } else if (c == ' ') {
                    buffer.append('+');
                } else {
                    // Each UTF-16 char becomes one to three UTF-8 bytes, each written as %XX. For
                    // example '/' (0x2F) becomes %2F. 'é' (0xE9) becomes %C3 (0xC0|3) then %A9
                    // (0x80|0x29). '€' (0x20AC) becomes %E2 %82 %AC. So "a b/é" encodes to
                    // "a+b%2F%C3%A9".
                    if (c <= 0x7F) {
                        buffer.append(toHexEscape(c));
                    } else if (c <= 0x7FF) {
                        buffer.append(toHexEscape(0xC0 | (c >> 6)));
                        buffer.append(toHexEscape(0x80 | (c & 0x3F)));
                    } else {
                        buffer.append(toHexEscape(0xE0 | (c >> 12)));
                        buffer.append(toHexEscape(0x80 | ((c >> 6) & 0x3F)));
                        buffer.append(toHexEscape(0x80 | (c & 0x3F)));
                    }
                }
            }
        }

        return buffer.toString();
    }
    
    /**
     * Encodes special characters in a URL
     * @param i integer value to encode
     * @return hexadecimal percentage value
     */
    @SuppressLint("DefaultLocale")
    private static String toHexEscape(int i) {
        if (i > 0 && i < 255) {
            // Uppercases the hex and pads to two digits, so 0x0A becomes "%0A" and 0xC3 becomes
            // "%C3".
            String hex = Integer.toHexString(i).toUpperCase(Locale.US);
            return "%" + (hex.length() == 1 ? "0" + hex : hex);
        }

        return null;
    }

    /**
     * Accesses the device's currently configured carrier
     * @return the name of the carrier or null if the telephony service is unavailable
     */
    public static String getNetworkOperator() {
        TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        return (null != manager) ? manager.getNetworkOperatorName() : null;
    }

    /**
     * Determines the type of network the device is connected to
     * @return the type name of the active network, or null if there is none
     */
    public static String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != manager) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (null != info) {
                return info.getTypeName();
            }
        }
        return null;
    }

    /**
     * Determines if the user has selected the "Limit ad tracking" checkbox in the device settings
     * @param context the context of the application
     * @return if targeted ads are prohibited
     */
    public static boolean isLimitAdTrackingEnabled(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Please provide a context.");
        }

        // If the ad tracking hasn't been fetched yet, get it
        if (null == limitAdTracking) {
            // After this call, limitAdTracking is non-null, so the unboxing on return cannot hit
            // null. On the main thread, however, the fetch throws IllegalStateException whenever
            // the cache is still empty.
            MetricsUtil.fetchAdvertisingInfo(context);
        }

        return limitAdTracking;
    }

    /**
     * Gets the mobile "advertising id" (ADID).
     * The ADID is either the Android ID or the Google Play advertising ID.
     * @return the advertising-specific ID (ADID)
     */
    public static String getAdvertisingId() {
        Context context = appContext;
        if (null == context) {
            // appContext is null until initialize has run, so calling this earlier throws, even
            // though the caller passed nothing.
            throw new IllegalArgumentException("Please provide a context.");
        }
        // If the ad ID hasn't been fetched yet, get it
        if (null == advertisingId) {
            // The fetch blocks for up to five seconds, and it throws if this runs on the main
            // thread while the ID is still unset.
            MetricsUtil.fetchAdvertisingInfo(context);
        }
        return advertisingId;
    }

    /**
     * The advertising ID as far as it has been fetched, without fetching it
     * @return the cached advertising ID, or null before initialize's fetch has finished
     */
    public static String getUuid() {
        return advertisingId;
    }

    /**
     * Accesses the advertising ID and limit ad tracking settings from Google Play
     * Also fetches the ANDROID_ID in case a real ID cannot be obtained
     * Must be called from a background thread
     * @param context the host application's context
     */
    public static void fetchAdvertisingInfo(Context context) {
        AOLMetrics.logCaller();

        if (context == null) {
            throw new IllegalArgumentException("Please provide a context.");
        }
        
        // awaitBinder can block for up to five seconds waiting for the connection callback. That
        // callback is delivered on the main thread, so waiting there could never succeed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Binding waits for the service, so it must not run on the UI thread
            throw new IllegalStateException("Please connect to Google Play Services via background thread.");
        }

        Intent adIntent = new Intent("com.google.android.gms.ads.identifier.service.START");
        // Restricting the intent to this package means bindService can only reach the Google Play
        // services implementation of the action.
        adIntent.setPackage("com.google.android.gms");
        
        // Bind to the Google Play service
        AdvertisingServiceConnection connection = new AdvertisingServiceConnection();
        // If binding fails, the service calls are skipped, and only the fallbacks below run.
        if (context.bindService(adIntent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                // Get the Google Play ad service's interface
                AdvertisingServiceInterface adInterface = connection.awaitBinder();

                // Fetch the user's ad tracking settings and ad ID
                limitAdTracking = adInterface.isLimitAdTrackingEnabled();
                // Tracking is read before the ID. If isLimitAdTrackingEnabled throws
                // RemoteException, advertisingId keeps its previous value.
                advertisingId = adInterface.getAdvertisingId();
            } catch (NullPointerException e) {
                // awaitBinder returns null on a five-second timeout or an interrupt. Calling it
                // then raises the NullPointerException caught here, which leaves both cached
                // fields as they were.
                logException(e);
            } catch (RemoteException e) {
                logException(e);
            }
            // Runs after every successful bind, because both failure paths above are caught
            // instead of propagating.
            context.unbindService(connection);
        }

        // If the setting could not be read, limit ad tracking
        if (null == limitAdTracking) {
            limitAdTracking = true;
        }

        // Fall back to the Android ID in case no advertising ID has been obtained
        if (TextUtils.isEmpty(advertisingId)) {
            // Runs when the service gave null or "" as well as when it was never reached, so the
            // cached ID is the ANDROID_ID on devices without the advertising service.
            advertisingId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    /**
     * Generates a short signature for the message
     * @param message the message to hash
     * @return the hashed message
     */
    public static String generateSignature(String message) {
        // Stays null only if the MD5 algorithm is unavailable.
        String signature = null;
        
        // The advertising ID makes the signature unique to this app on this device
        String advertisingId = getAdvertisingId();
        
        String key = "SIGNATURE_SALT_PLACEHOLDER";
        
        // "Salt" the message
        String prefix = key + message + advertisingId;
        
        try {
            // Create a MD5 signature from the salted message
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII messages hash according to
            // that charset.
            messageDigest.update(prefix.getBytes());
            byte[] digest = messageDigest.digest();
            
            // Convert from byte array to a string
            final int MD5_TOTAL_BYTES = 2;
            StringBuilder builder = new StringBuilder();
            // Only the first two digest bytes are used, giving four hex characters. The & 0x0F
            // masks are needed because Java bytes are signed. For example, byte 0xA3 (-93) shifted
            // right by 4 is -6, and masking gives 0xA and 'a'; the low nibble gives '3', so the
            // pair renders as "a3".
            for (int i = 0; i < MD5_TOTAL_BYTES; ++i) {
                builder.append(HEX_DIGITS[(digest[i] >> 4) & 0x0F]);
                builder.append(HEX_DIGITS[digest[i] & 0x0F]);
            }
            // Append the ADID and a version ID
            signature = "1." + advertisingId + "." + builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // no signature without MD5
        }
        
        return signature;
    }

    /**
     * Handles an exception that is otherwise ignored; nothing is logged
     * @param exception the exception that was thrown
     */
    private static void logException(Exception exception) {
    }

    /**
     * A ServiceConnection used to bind to the Google Play ad service
     */
    private final static class AdvertisingServiceConnection implements ServiceConnection {
        /**
         * Hands the binder from onServiceConnected, which runs on the main thread, to the fetch
         * thread blocked in awaitBinder. The capacity of 2 lets one reconnection be queued without
         * blocking the callback.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(2);

        /**
         * Attempts to wait for the linked Google Play Services binder to connect
         * @return the AdvertisingServiceInterface connected to Google Play Services
         */
        public AdvertisingServiceInterface awaitBinder() {
            // poll returns null after the timeout, so a missing connection ends in the null return
            // below instead of waiting forever.
            try {
                // Wait 5 seconds for service to connect
                IBinder binder = binderQueue.poll(5, TimeUnit.SECONDS);

                // If binder was found, return the AdvertisingServiceInterface which is a
                // wrapped version of the binder, which allows the use of Binder APIs
                if (binder != null) {
                    return new AdvertisingServiceInterface(binder);
                }
            } catch (InterruptedException e) {
                // Called if the wait is interrupted
                logException(e);
            }
            return null;
        }

        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            try {
                // When the service connects, add the binder to the queue
                binderQueue.put(binder);
            } catch (InterruptedException e) {
                logException(e);
            }
        }

        /**
         * Nothing is cleared on disconnect; a binder already taken by awaitBinder keeps being
         * used, and its calls then fail with RemoteException.
         */
        @Override
        public void onServiceDisconnected(ComponentName component) {
        }
    }

    /**
     * Wraps the raw binder and writes the service's parcels by hand: the interface token, then the
     * transaction, then readException and the reply.
     */
    private final static class AdvertisingServiceInterface implements IInterface {
        private IBinder remote;

        public AdvertisingServiceInterface(IBinder pRemote) {
            remote = pRemote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * Determines if the user has checked the "Limit ad tracking" checkbox in the device settings
         * @return true if ad tracking should be limited
         * @throws RemoteException
         */
        public boolean isLimitAdTrackingEnabled() throws RemoteException {
            // Both parcels come from the system pool and are returned in the finally block, even
            // when transact or readException throws.
            Parcel data1 = Parcel.obtain();
            Parcel data2 = Parcel.obtain();

            boolean limitAdTracking;
            try {
                // Interact with the advertising ID service using the AdvertisingServiceInterface
                data1.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data1.writeInt(1);
                // Flag 0 makes the call synchronous, so the reply parcel is filled when transact
                // returns.
                remote.transact(2, data1, data2, 0);
                data2.readException();
                // Any non-zero int in the reply means tracking is limited. A RemoteException here
                // propagates to fetchAdvertisingInfo's catch.
                limitAdTracking = (0 != data2.readInt());
            } finally {
                data2.recycle();
                data1.recycle();
            }

            return limitAdTracking;
        }

        public String getAdvertisingId() {
            Parcel data1 = Parcel.obtain();
            Parcel data2 = Parcel.obtain();
            String advertisingId = null;

            try {
                // Interact with the advertising ID service using the AdvertisingServiceInterface
                data1.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                remote.transact(1, data1, data2, 0);
                data2.readException();
                // Unlike isLimitAdTrackingEnabled, this method swallows RemoteException and
                // returns null, which makes fetchAdvertisingInfo fall back to the ANDROID_ID.
                advertisingId = data2.readString();
            } catch (RemoteException e) {
                logException(e);
            } finally {
                data2.recycle();
                data1.recycle();
            }
            return advertisingId;
        }
    }
}
