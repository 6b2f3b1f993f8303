/*
 * Reverse-geocodes a location by building a GeocodeTask from the configured URL, API key and the
 * location's lat and lng, then starting it. The task goes back to the caller, who keeps it, while
 * results go to the supplied handler.
 */
package com.solviren.android.commute.services.location;

import com.solviren.android.common.geocode.GeocodeHandler;
import com.solviren.android.common.geocode.GeocodeTask;
import com.solviren.android.common.model.Location;
import com.solviren.android.common.network.NetworkException;

public class BaseGeocodeService implements GeocodeService {

    private String mReverseGeocodeUrl;
    private String mApiKey;

    public BaseGeocodeService(String reverseGeocodeUrl, String apiKey) {
        mReverseGeocodeUrl = reverseGeocodeUrl;
        mApiKey = apiKey;
    }

    @Override
    public GeocodeTask getAddressForLocationAsync(Location location, GeocodeHandler reverseGeoCodeHandler) {

        // Only lat and lng are read from location, so a null location throws here before any task
        // exists.
        GeocodeTask task = new GeocodeTask(mReverseGeocodeUrl, mApiKey, location.lat, location.lng, reverseGeoCodeHandler);

        try {
            task.execute();
        }
        catch (NetworkException e) {

        }
        // The task is returned whether or not execute threw NetworkException, because the catch
        // block does nothing.
        return task;
    }
}
