/*
 * Contract for getting a location through a listener callback or as a returned value, with an
 * overload taking a timeout and a desired horizontal accuracy.
 */
package com.solviren.android.commute.services.location;

import com.solviren.android.common.model.Location;

public interface CurrentLocationService {

    void getCurrentLocationAsync(CurrentLocationListener listener);

    Location getLastKnownLocationSync();

    Location getLastKnownLocationSync(Integer timeout, Float desiredHorizontalAccuracy);
}
