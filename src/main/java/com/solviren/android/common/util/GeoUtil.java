/*
 * Provides static geometry helpers over LatLng values: great-circle distance, initial bearing and
 * destination on a sphere of radius EARTH_RADIUS_METERS, flat nearest-point projection onto
 * segments and polylines, linear interpolation, microdegree conversion and region tests. The
 * region tests read three shared static lists filled once by the static initializer: boxes for
 * isAddressUSorCA, boxes used as the last fallback of isCanadian, and the polygon scanned by
 * contains. The lists are public and mutable, so anything added to them after class loading
 * changes those tests.
 */
package com.solviren.android.common.util;

import com.solviren.android.common.model.BoundingBox;
import com.solviren.android.common.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Various utilities for geo location and geometry.
 */
public final class GeoUtil {
    /**
     * Radius of Earth in meters
     */
    public static final float EARTH_RADIUS_METERS = 6378160f;

    /**
     * Radius of Earth in miles
     */
    public static final float EARTH_RADIUS_MILES = 3963.205f;

    /**
     * Number of meters in a mile
     */
    public static final float METERS_PER_MILE = 1609.344f;

    /**
     * Number of miles in a meter.
     */
    public static final float MILES_PER_METER = 1 / METERS_PER_MILE;

    public static List boundingBoxesForNorthAmerica = new ArrayList();

    /**
     * Consulted only after both latitude/longitude threshold tests in isCanadian fail.
     */
    public static List boundingBoxesForCanada = new ArrayList();

    /**
     * Polygon vertices in order for contains; each entry and the next, plus the last-to-first
     * pair, form the edges.
     */
    public static List boundary = new ArrayList();

    static {
        // Every box is given as (larger latitude, smaller longitude) then (smaller latitude,
        // larger longitude); boxes may overlap, which is harmless because membership in any one
        // suffices.
        boundingBoxesForNorthAmerica.add(new BoundingBox(new LatLng(79.16F, -143.260F),
                new LatLng(32.5341F, -76.11328F)));
        boundingBoxesForNorthAmerica
                .add(new BoundingBox(new LatLng(79.16F, -76.1133F), new LatLng(32.534F, -48.457027F)));

        boundingBoxesForNorthAmerica
                .add(new BoundingBox(new LatLng(33.605072F, -84.90234F), new LatLng(24.361616F, -79.0F)));

        // CA
        boundingBoxesForNorthAmerica
                .add(new BoundingBox(new LatLng(79.160910F, -143.26172F), new LatLng(32.534134F, -117.126686F)));

        // Mexico
        boundingBoxesForNorthAmerica
                .add(new BoundingBox(new LatLng(32.535F, -108.279854F), new LatLng(31.758423F, -106.475815F)));
        boundingBoxesForNorthAmerica
                .add(new BoundingBox(new LatLng(32.535F, -111.07617F), new LatLng(31.341288F, -108.21307F)));
        boundingBoxesForNorthAmerica.add(new BoundingBox(new LatLng(32.7874F, -114.89651F), new LatLng(31.3412F,
                -108.21307F)));
        boundingBoxesForNorthAmerica.add(new BoundingBox(new LatLng(31.758423F, -106.475815F), new LatLng(28.958178F,
                -102.39153F)));
        boundingBoxesForNorthAmerica.add(new BoundingBox(new LatLng(31.758423F, -102.39153F), new LatLng(25.826794F,
                -95.73047F)));
        boundingBoxesForNorthAmerica
                .add(new BoundingBox(new LatLng(33.200F, -96.0F), new LatLng(24.300F, -85.0F)));

        // Hawaii
        boundingBoxesForNorthAmerica
                .add(new BoundingBox(new LatLng(22.611853F, -161.31910F), new LatLng(18.230574F, -153.25464F)));

        // Alaska
        boundingBoxesForNorthAmerica
                .add(new BoundingBox(new LatLng(72.466990F, -169.62890F), new LatLng(52.850086F, -140.09766F)));

        // Canada
        boundingBoxesForCanada.add(new BoundingBox(new LatLng(46.029266F, -83.40025F),
                new LatLng(41.805992F, -76.91832F)));

        // Canada
        boundary.add(new LatLng(85, -105));
        boundary.add(new LatLng(85, -75));
        boundary.add(new LatLng(35, -75));
        boundary.add(new LatLng(35, -105));
    }

    /**
     * Finds the bearing in degrees between two locations. Bearing is clockwise measured between 0 and 360 degrees.
     * North = 0, East = 90, South = 180, West = 270.
     */
    public static float bearingTo(LatLng loc1, LatLng loc2) {
        // Stays 0 when the locations are equal, so identical points report north instead of an
        // undefined angle.
        float bearing = 0;
        // refuse to calculate bearing between the same location
        if (!loc1.equals(loc2)) {
            double lat1 = Math.toRadians(loc1.lat);
            double lat2 = Math.toRadians(loc2.lat);
            // Holds the longitude difference in radians. Example from (0,0) to (0,90): y is 1, x
            // is 0, and atan2 gives 90, East.
            double latDiff = Math.toRadians(loc2.lng - loc1.lng);

            double y = Math.sin(latDiff) * Math.cos(lat2);
            double x = (Math.cos(lat1) * Math.sin(lat2)) - (Math.sin(lat1) * Math.cos(lat2) * Math.cos(latDiff));

            bearing = (float) Math.toDegrees(Math.atan2(y, x));
            // atan2 yields -180..180; adding 360 to negatives maps e.g. -90 to 270 (West), so the
            // result lies in [0, 360).
            if (bearing < 0) {
                bearing += 360;
            }
        }

        return bearing;
    }

    private static int ccw(LatLng p1, LatLng p2, LatLng p3) {
        return (int) ((p2.lng - p1.lng) * (p3.lat - p1.lat) - (p3.lng - p1.lng) * (p2.lat - p1.lat));
    }

    public static LatLng closestPoint(LatLng point, LatLng lineStartPoint, LatLng lineEndPoint) {
        // Treats lng as x and lat as y in a flat plane, so the result is a planar projection in
        // degrees, not a great-circle nearest point.
        float dx1 = lineStartPoint.lng;
        float dy1 = lineStartPoint.lat;

        float dx = lineEndPoint.lng - dx1;
        float dy = lineEndPoint.lat - dy1;

        // Fail if the segment is actually a point.
        if (dx == 0 && dy == 0) {
            // A zero-length segment has no direction, so its start is returned, which also avoids
            // dividing by zero below.
            return new LatLng(lineStartPoint.lat, lineStartPoint.lng);
        }

        // Calculate the t that minimizes the distance.
        float t = ((point.lng - dx1) * dx + (point.lat - dy1) * dy) / (dx * dx + dy * dy);

        // See if this represents one of the segment's
        // end points or a point in the middle.
        if (t <= 0) {
            // t is the projection parameter along the segment; t of 0 or less means the
            // perpendicular foot lies before the start.
            return new LatLng(lineStartPoint.lat, lineStartPoint.lng);
        }
        else if (t >= 1) {
            return new LatLng(lineEndPoint.lat, lineEndPoint.lng);
        }
        else {
            // Example: point (lat 1, lng 1) and segment (0,0) to (0,2) give dx 2, dy 0, t = 2/4 =
            // 0.5, so the result is (lat 0, lng 1).
            return new LatLng(dy1 + t * dy, dx1 + t * dx);
        }
    }

    /**
     * Scans the first indexN points as a polyline and writes the index of the segment holding the
     * nearest point into indexOfMoved[0]; indexN must be between 1 and geoPoints.size() and
     * indexOfMoved needs at least one slot.
     */
    public static LatLng closestPoint(LatLng myLocation, List geoPoints, int indexN, int[] indexOfMoved) {
        boolean useLastPoint = true;
        LatLng closest = null;
        float dist = Float.MAX_VALUE;
        float closeX = 0;
        float closeY = 0;
        float myX = myLocation.lng;
        float myY = myLocation.lat;
        // Segment m runs from point m to m+1, so m stops at indexN-2.
        for (int m = 0; m < indexN - 1; m++) {
            float segX = ((LatLng) geoPoints.get(m)).lng;
            float segY = ((LatLng) geoPoints.get(m)).lat;

            float segDX = ((LatLng) geoPoints.get(m + 1)).lng - segX;
            float segDY = ((LatLng) geoPoints.get(m + 1)).lat - segY;

            // Fail if the segment is actually a point.
            if (segDX == 0 && segDY == 0) {
                continue;
            }

            // Calculate the t that minimizes the distance.
            float myDX = myX - segX;
            float myDY = myY - segY;
            // The unnormalized projection; its sign alone decides whether the segment start is
            // nearest, so the division is deferred.
            float tAux = myDX * segDX + myDY * segDY;
            if (tAux <= 0) {
                useLastPoint = false;
                float myDist = myDX * myDX + myDY * myDY;
                if (myDist < dist) {
                    // closeX receives latitude and closeY longitude here and below, matching the
                    // LatLng(lat, lng) built at the end.
                    closeX = ((LatLng) geoPoints.get(m)).lat;
                    closeY = ((LatLng) geoPoints.get(m)).lng;
                    dist = myDist;
                    indexOfMoved[0] = m;
                }
                continue;
            }

            float t = tAux / (segDX * segDX + segDY * segDY);
            // A projection past the end is not recorded: that end point is the next segment's
            // start and is tested there, and for the final segment useLastPoint triggers the check
            // after the loop.
            if (t >= 1) {
                // if it is the last one, do nothing, if it is the middle one, it is going to be updated in the next
                // iteration
                useLastPoint = true;
                continue;
            }

            float newX = t * segDX + segX;
            float newY = t * segDY + segY;

            useLastPoint = false;
            // Squared distances suffice because they are only compared.
            float myDist = distSqr(myX - newX, myY - newY);
            if (myDist < dist) {
                closeX = newY;
                closeY = newX;
                dist = myDist;
                indexOfMoved[0] = m;
            }
        }

        // useLastPoint reflects only the last non-degenerate segment examined; it is also true
        // when no segment was examined, e.g. indexN of 1, where the stored index becomes -1.
        if (useLastPoint) {
            float myDist = distSqr(myX - ((LatLng) geoPoints.get(indexN - 1)).lng, myY
                    - ((LatLng) geoPoints.get(indexN - 1)).lat);
            if (myDist < dist) {
                closeX = ((LatLng) geoPoints.get(indexN - 1)).lat;
                closeY = ((LatLng) geoPoints.get(indexN - 1)).lng;
                // The final point belongs to segment indexN-2.
                indexOfMoved[0] = indexN - 2;
            }
        }

        closest = new LatLng(closeX, closeY);
        return closest;
    }

    public static float distSqr(float x, float y) {
        return x * x + y * y;
    }

    /**
     * calculates the distance between two points on the earth in meters.
     */
    public static float distanceTo(LatLng coor1, LatLng coor2) {
        // Spherical law of cosines: p1p2 is the cosine of the central angle, and acos of it times
        // EARTH_RADIUS_METERS gives meters.
        float distance = 0;
        // identical locations keep a distance of zero
        if (!coor1.equals(coor2)) {
            double lat1 = coor1.lat;
            float lng1 = coor1.lng;
            double lat2 = coor2.lat;
            float lng2 = coor2.lng;

            double deltaLong = (lng2 - lng1);
            double long2 = Math.toRadians(deltaLong);

            lat1 = Math.toRadians(lat1);
            lat2 = Math.toRadians(lat2);

            double p1p2 = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(long2);
            // Rounding can push the cosine just outside [-1, 1], where acos returns NaN; below -1
            // is taken as antipodal (half the circumference), 1 or above as zero.
            if (p1p2 < -1) {
                distance = (float) Math.PI * EARTH_RADIUS_METERS;
            }
            else if (p1p2 >= 1) {
                distance = 0;
            }
            else {
                distance = (float) (EARTH_RADIUS_METERS * Math.acos(p1p2));
            }
        }

        return distance;
    }

    /**
     * Converts from microdegrees to degrees
     */
    public static double from1E6(int value) {
        return value * 0.000001;
    }

    /**
     * Given a completion percentage p, return location that is p% of the way from location1 to location2
     */
    public static LatLng interpolate(LatLng location1, LatLng location2, final float completionPercentage) {
        // The fraction is applied unclamped to each axis, so 0.5 gives the midpoint and values
        // outside [0,1] extrapolate; e.g. lat 10 to 20 at 0.25 gives 12.5.
        final LatLng interpolatedLocation = new LatLng(location1.lat + (location2.lat - location1.lat)
                * completionPercentage, location1.lng + (location2.lng - location1.lng) * completionPercentage);
        return interpolatedLocation;
    }

    public static boolean isAddressUSorCA(LatLng latLng) {
        for (BoundingBox box : (List<BoundingBox>) boundingBoxesForNorthAmerica) {
            if (box.contains(latLng)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCanadian(LatLng latLng) {
        // Three tests in order, the first to pass returning true: latitude above the first
        // threshold, then longitude above the second threshold with latitude above a lower one,
        // then the box list.
        if (latLng.lat > 48.24102050d) {
            return true;
        }
        if (latLng.lng > -90.78306500d) {
            if (latLng.lat > 44.10521000d) {
                return true;
            }
        }

        for (BoundingBox box : (List<BoundingBox>) boundingBoxesForCanada) {
            if (box.contains(latLng)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts from degrees to microdegrees
     */
    public static int to1E6(double value) {
        // The int cast truncates toward zero, so 1.9999999 gives 1999999, and inputs beyond about
        // ±2147.48 overflow int.
        return (int) (value * 1000000);
    }

    /**
     * Converts a distance in miles to a distance in meters.
     */
    public static double toMeters(double miles) {
        return miles * METERS_PER_MILE;
    }

    /**
     * Moves from src by distance meters along an initial bearing in degrees over a sphere of
     * radius EARTH_RADIUS_METERS.
     */
    public static LatLng destinationTo(LatLng src, double distance, float bearing) {
        double srcLatitude = Math.toRadians(src.lat);
        double srcLng = Math.toRadians(src.lng);
        double bearingInRad = Math.toRadians(bearing);
        // Arc length over radius gives radians; e.g. 6378160 meters is one radian.
        double angularDistance = distance / EARTH_RADIUS_METERS;
        double latitude =
                Math.asin(Math.sin(srcLatitude) * Math.cos(angularDistance)
                        + Math.cos(srcLatitude) * Math.sin(angularDistance) * Math.cos(bearingInRad));
        // The longitude is srcLng plus an atan2 offset and is not wrapped, so crossing the
        // antimeridian can yield values beyond ±180 degrees.
        double longitude =
                srcLng
                        + Math.atan2(Math.sin(bearingInRad) * Math.sin(angularDistance) * Math.cos(srcLatitude),
                        Math.cos(angularDistance) - Math.sin(srcLatitude) * Math.sin(latitude));
        return new LatLng((float) Math.toDegrees(latitude), (float) Math.toDegrees(longitude));
    }

    // pnpoly point-in-polygon test against the boundary points
    public static boolean contains(LatLng point) {
        int i = 0;
        int j = 0;
        final int nvert = boundary.size();
        boolean containsPoint = false;
        double testx = point.lng;
        double testy = point.lat;

        // j is the vertex after i, wrapping to 0, so each edge is visited once; an empty boundary
        // leaves the result false.
        for (i = 0, j = 0; i < nvert; ++i) {
            ++j;
            if (j == nvert) {
                j = 0;
            }
            // An edge counts only if one end is strictly below testy and the other at or above it,
            // so a vertex at testy is counted once and horizontal edges never divide by zero.
            if ((((((LatLng) boundary.get(i)).lat < testy) && (((LatLng) boundary.get(j)).lat >= testy)) || (((LatLng) boundary
                    .get(j)).lat < testy)
                    && (((LatLng) boundary.get(i)).lat >= testy))) {
                // Toggles when the edge's crossing longitude at testy lies west of the point; an
                // odd count means inside. Example with the default boundary and point (lat 50, lng
                // -90): only the west edge at -105 qualifies, so the result is true.
                if (((LatLng) boundary.get(i)).lng
                        + (testy - ((LatLng) boundary.get(i)).lat)
                        / (((LatLng) boundary.get(j)).lat - ((LatLng) boundary.get(i)).lat)
                        * (((LatLng) boundary.get(j)).lng - ((LatLng) boundary.get(i)).lng) < testx) {
                    containsPoint = !containsPoint;
                }
            }
        }

        return containsPoint;
    }

    public static boolean withinTolerance(LatLng a, LatLng b, float threshold) {
        // Each axis is compared separately in truncated microdegrees with a strict bound, a box
        // test rather than a distance; threshold 0.001 allows differences up to 999 microdegrees.
        int thresholdE6 = to1E6(threshold);
        return Math.abs(to1E6(a.lat) - to1E6(b.lat)) < thresholdE6
                && Math.abs(to1E6(a.lng) - to1E6(b.lng)) < thresholdE6;
    }

    /**
     * Converts a distance in meters to a distance in miles.
     */
    public static double toMiles(double meters) {
        return meters / METERS_PER_MILE;
    }
}
