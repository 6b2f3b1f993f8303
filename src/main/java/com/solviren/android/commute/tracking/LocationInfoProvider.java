/*
 * Supplies tracker info as one map holding a UUID fixed at construction plus the device's latest
 * location, refreshed each time info() is called. The location is read synchronously from the
 * current-location service, accepting fixes up to 12 hours old. When no fix is available, the
 * latitude and longitude entries are removed so earlier coordinates are not reported again.
 */
package com.solviren.android.commute.tracking;

import android.app.AlarmManager;
import android.content.Context;

import com.solviren.android.common.model.Location;
import com.solviren.android.commute.services.location.BaseCurrentLocationService;
import com.solviren.android.commute.services.location.CurrentLocationService;

import info.InfoProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Location info provider for the tracker.
 */
public class LocationInfoProvider implements InfoProvider {

    // how old of a location (in ms) can be used
    private static final int MAX_LOCATION_AGE_IN_MS = (int) (AlarmManager.INTERVAL_HOUR * 12);

    /**
     * This one map is returned by every info() call, so a caller holding an earlier result sees it
     * change on the next call.
     */
    private Map mInfo = new HashMap();
    private CurrentLocationService mCurrentLocationService;

    public LocationInfoProvider(String uuid, CurrentLocationService locationService) {
        mInfo.put(InfoType.UUID, uuid);
        mCurrentLocationService = locationService;
    }

    public static LocationInfoProvider create(Context context, String uuid) {
        return new LocationInfoProvider(uuid, BaseCurrentLocationService.getInstance(context));
    }

    private void fillInLocationInfo() {
        // The age limit is 12 × 3,600,000 = 43,200,000 ms, which fits within the int range.
        Location location = mCurrentLocationService.getLastKnownLocationSync(MAX_LOCATION_AGE_IN_MS, null);
        if (location != null) {
            mInfo.put(InfoType.CURRENT_LAT, location.lat);
            mInfo.put(InfoType.CURRENT_LNG, location.lng);
        } else {
            // Removing both keys keeps the map from reporting coordinates left over from a
            // previous call.
            mInfo.remove(InfoType.CURRENT_LAT);
            mInfo.remove(InfoType.CURRENT_LNG);
        }
    }

    /**
     * Returns the information to be passed to tracker.
     */
    @Override
    public Map info() {
        fillInLocationInfo();
        return mInfo;
    }

}
