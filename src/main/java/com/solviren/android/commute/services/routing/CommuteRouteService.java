/*
 * Requests a commute route for a location and reports to a listener; destroy ends the service.
 */
package com.solviren.android.commute.services.routing;

import com.solviren.android.common.model.Location;

public interface CommuteRouteService {
    void requestCommuteRoute(Location here, CommuteRouteListener listener);

    void destroy();
}
