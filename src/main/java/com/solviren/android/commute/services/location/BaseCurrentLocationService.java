/*
 * Reads the device location through LocationManager in two ways. getCurrentLocationAsync wires one
 * CurrentLocationRequest to both the GPS and network update streams and to a timeout on the main
 * handler. getLastKnownLocationSync picks the newest cached fix that passes optional age and
 * accuracy limits. A request answers at most once, from the first update or from the timeout, and
 * then removes its updates and its pending timeout. Fixes are converted to the app's own Location
 * type.
 */
package com.solviren.android.commute.services.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solviren.android.common.model.Location;

import java.util.concurrent.TimeUnit;

/**
 * The device location from the GPS and network providers, one instance per application context.
 * Answers always arrive on the main thread.
 */
public class BaseCurrentLocationService implements CurrentLocationService {

    /**
     * How long getCurrentLocationAsync waits for a fresh fix before it answers with the last known
     * one.
     */
    private static final long CURRENT_LOCATION_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15);

    /**
     * Shared instance; getInstance replaces it when called with a different application context.
     */
    private static BaseCurrentLocationService sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private BaseCurrentLocationService(Context context) {
        mContext = context;
    }

    public static synchronized BaseCurrentLocationService getInstance(Context context) {
        // The application context is kept rather than the caller's, so the service never holds on
        // to an activity.
        Context applicationContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != applicationContext) {
            sInstance = new BaseCurrentLocationService(applicationContext);
        }
        return sInstance;
    }

    private LocationManager getLocationManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Answers with the first fix from the GPS or network provider. When none comes within the
     * timeout it answers with the last known fix of any age, or, without one, with the first fix
     * that comes later; the listener is called once, never with null.
     */
    @Override
    public void getCurrentLocationAsync(CurrentLocationListener listener) {
        CurrentLocationRequest request = new CurrentLocationRequest(listener);
        LocationManager locationManager = getLocationManager();
        // The same providers and update interval as the map's location marker, delivered on the
        // main thread whichever thread asks.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Only providers the device has are registered, since requestLocationUpdates throws
            // IllegalArgumentException for an unknown one; a disabled provider is still listed and
            // still registered.
            if (locationManager.getAllProviders().contains(provider)) {
                // 2000 ms minimum interval and 0 m minimum distance; the same request listens to
                // both providers, so whichever fixes first answers.
                locationManager.requestLocationUpdates(provider, 2000, 0, request, Looper.getMainLooper());
            }
        }
        // Posted after the updates are registered; the request is itself the Runnable, so answer
        // can cancel it with removeCallbacks.
        mMainHandler.postDelayed(request, CURRENT_LOCATION_TIMEOUT_MS);
    }

    /**
     * One getCurrentLocationAsync call: the location updates and, as a Runnable, its timeout.
     */
    private class CurrentLocationRequest implements LocationListener, Runnable {

        private final CurrentLocationListener mListener;
        /**
         * Read and set only on the main thread, where both updates and the timeout are delivered,
         * so answering once per request needs no locking.
         */
        private boolean mAnswered;

        CurrentLocationRequest(CurrentLocationListener listener) {
            mListener = listener;
        }

        private void answer(Location location) {
            if (!mAnswered) {
                mAnswered = true;
                // Stops both providers' updates and the pending timeout, so neither can reach the
                // listener again; when the timeout itself is answering, removeCallbacks has
                // nothing left to remove.
                getLocationManager().removeUpdates(this);
                mMainHandler.removeCallbacks(this);
                mListener.onCurrentLocationEstablished(location);
            }
        }

        @Override
        public void onLocationChanged(android.location.Location location) {
            answer(toLocation(location));
        }

        /**
         * The timeout: without a last known fix the updates stay on until the first fix.
         */
        @Override
        public void run() {
            // No age or accuracy limit here: at the timeout, a fix of any age is still used.
            Location lastKnownLocation = getLastKnownLocationSync();
            if (lastKnownLocation != null) {
                answer(lastKnownLocation);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    @Override
    public Location getLastKnownLocationSync() {
        return getLastKnownLocationSync(null, null);
    }

    /**
     * The newest last known fix of the GPS and network providers that is at most maxAgeMs old and
     * whose accuracy radius is at most desiredHorizontalAccuracy metres (null: any); null when no
     * fix qualifies.
     */
    @Override
    public Location getLastKnownLocationSync(Integer maxAgeMs, Float desiredHorizontalAccuracy) {
        LocationManager locationManager = getLocationManager();
        android.location.Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            android.location.Location fix = locationManager.getAllProviders().contains(provider)
                    ? locationManager.getLastKnownLocation(provider) : null;
            // Example: with maxAgeMs 60000, a GPS fix 90 s old is skipped and a network fix 10 s
            // old is taken. On equal times the GPS fix stays, because only a strictly newer fix
            // replaces best.
            if (fix != null
                    && (maxAgeMs == null || System.currentTimeMillis() - fix.getTime() <= maxAgeMs)
                    && (desiredHorizontalAccuracy == null || fix.getAccuracy() <= desiredHorizontalAccuracy)
                    && (best == null || fix.getTime() > best.getTime())) {
                best = fix;
            }
        }
        return best != null ? toLocation(best) : null;
    }

    private static Location toLocation(android.location.Location fix) {
        return new Location(fix.getLatitude(), fix.getLongitude(), fix.getAltitude(), fix.getTime(), fix.getAccuracy());
    }
}
