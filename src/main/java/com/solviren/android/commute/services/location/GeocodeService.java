/*
 * Contract for starting a reverse-geocode of a Location, returning its task and reporting through
 * a GeocodeHandler.
 */
package com.solviren.android.commute.services.location;

import com.solviren.android.common.geocode.GeocodeHandler;
import com.solviren.android.common.geocode.GeocodeTask;
import com.solviren.android.common.model.Location;

public interface GeocodeService {

    GeocodeTask getAddressForLocationAsync(Location location, GeocodeHandler reverseGeoCodeHandler);
}
