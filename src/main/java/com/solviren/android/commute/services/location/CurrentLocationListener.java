/*
 * Callback that receives a Location once one has been established.
 */
package com.solviren.android.commute.services.location;

import com.solviren.android.common.model.Location;

public interface CurrentLocationListener {

    void onCurrentLocationEstablished(Location location);
}
