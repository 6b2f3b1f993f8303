package com.solviren.android.common.util;

import com.solviren.android.common.model.Address;

import java.util.List;

public class DistanceUtil {

    private static final String LOG_TAG = "mq.distanceutil";

    /**
     * Finds the position in the route at which inserting the given location makes the total
     * route the shortest. Every position is considered: before the first stop, between any two
     * consecutive stops, and after the last stop.
     * <p/>
     * If a later position gives a shorter total route, it replaces the previous best. In the
     * event that the calculation fails, the default index position of {@code 0} is returned.
     *
     * @param pickUpLocation the address to insert into the route
     * @param route          the route that the driver is currently on
     * @return the index position of the route into which the pick-up location would be added
     */
    public static int calculateRouteIndex(Address pickUpLocation, List<Address> route) {
        // Index meanings: 0 is before the first stop, i+1 is between stops i and i+1, and size()
        // is after the last stop.
        int index = 0; // position of next stop (e.g. if route contains A and B,
        // and pick-up location is between A and B, then index is 1

        if (pickUpLocation == null || route == null || route.size() == 0) {
            // return default value
            return index;
        }

        try {
            // Compute the total length of the route
            double originalRouteDistance = 0;
            for (int i = 0; i < route.size() - 1; i++) {
                originalRouteDistance += GeoUtil.distanceTo(route.get(i).geoPoint, route.get(i + 1).geoPoint);
            }

            // compute the total length of the detoured route when inserting the pick up location at the beginning
            double distanceToFirstAddress = GeoUtil.distanceTo(pickUpLocation.geoPoint, route.get(0).geoPoint);

            // the lowest total length found so far, starting with insertion before the first address
            double comparisonCost = originalRouteDistance + distanceToFirstAddress;

            // Route A→B is 10 long, with P at its midpoint. Front: 10+5=15. Between: 10-10+5+5=10,
            // giving index 1. End: 15, so 1 is returned.
            for (int i = 0; i < route.size() - 1; i++) {
                // total length when inserting between the ith address and the next: the original length,
                // minus the leg between them, plus the distances to and from the pick-up location
                double newDistance = originalRouteDistance - GeoUtil.distanceTo(
                        route.get(i).geoPoint, route.get(i + 1).geoPoint) +
                        GeoUtil.distanceTo(route.get(i).geoPoint, pickUpLocation.geoPoint);
                newDistance = newDistance + GeoUtil.distanceTo(pickUpLocation.geoPoint, route.get(i + 1).geoPoint);

                // compare this new cost with the current lowest
                if (newDistance < comparisonCost) {
                    comparisonCost = newDistance;
                    index = i + 1;
                }
            }

            // check the last address case
            double toLastDistance = GeoUtil.distanceTo(pickUpLocation.geoPoint,
                    route.get(route.size() - 1).geoPoint);

            // check whether this position has the lowest overall cost of all feasible positions
            if (toLastDistance + originalRouteDistance < comparisonCost) {
                index = route.size();
            }
        } catch (Exception e) {
            // On failure, the best index found before the exception is returned, or 0 if none was
            // found yet.
            String logBody = "Error computing route index: " + e.getMessage();
        }
        return index;
    }

}
