package com.solviren.android.common.model;

/**
 * Class that contains latitude/longitude coordinate information.
 */
// TODO refactor: find a way to make this class extensible without making it mutable
// TODO encapsulate fields and provide lazy calculations
// TODO support standard methods for preserving state (leverage mutable subclass as needed)
public class LatLng {

    /**
     * Sentinel for "no coordinate", with NaN in both fields. equals(LatLng) treats two NaN values
     * as equal, so any NaN/NaN point compares equal to this one, and isValid() returns false for
     * it.
     */
    public static final LatLng EMPTY_LAT_LNG = new LatLng(Float.NaN, Float.NaN);

    private static final float PI_FLOAT = (float) Math.PI;
    /**
     * Earth radius in miles. arcDistance multiplies the central angle in radians by this, so
     * results are in miles.
     */
    private static float EARTH_RADIUS_MILES = 3963.205f;

    /**
     * Per-axis tolerance in degrees for equals(LatLng). 0.000005 degrees of latitude is roughly
     * half a metre.
     */
    private static final float LL_TOLERANCE = 0.000005f;


    /**
     * Latitude.
     */
    public float lat;

    /**
     * Longitude.
     */
    public float lng;

    /**
     * Creates a LatLng that is uninitialized, i.e. lat=0, lng=0.
     *
     */
    public LatLng() {
        lat = 0f;
        lng = 0f;
    }

    /**
     * Creates LatLng object using the given lat and lng.
     *
     * @param lat Latitude.
     * @param lng Longitude.
     */
    public LatLng(float lat, float lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Copy constructor.
     *
     * @param latLng that is to be copied.
     */
    public LatLng(LatLng latLng) {
        lat = latLng.lat;
        lng = latLng.lng;
    }

    /**
     * Returns new LatLng object that is valid based on the input lat,lng where
     * any out of range value will be clamped to the largest legal value.
     *
     * @param lat Latitude.
     * @param lng Longitude.
     * @return New LatLng object that is valid.
     */
    public static LatLng toValidClamp(float lat, float lng)
    {
        // Out-of-range values are pinned to the nearest bound. For example, (95, -200) becomes
        // (90, -180). A NaN input stays NaN.
        return new LatLng(MathUtil.clamp(lat, -90f, 90f),
                         MathUtil.clamp(lng, -180f, 180f));
    }

    /**
     * Creates new LatLng object that has valid lat / lng values by clamping out of range values
     * into their legal range.
     *
     * @param latLng Latitude and longitude values to validate.
     * @return New LatLng object clamped to the max value allowed if out of range.
     *         Returns a new instance of LatLng even when the lat/lng values are valid.
     */
    public static LatLng toValidClamp(LatLng latLng) {
        return toValidClamp(latLng.lat, latLng.lng);
    }

    /**
     * Returns new LatLng object that is valid based on the input lat, lng where
     * any out of range value will wrap around the earth so as the value to read from
     * east to west instead of west to east.
     *
     * @param lat Latitude.
     * @param lng Longitude.
     * @return LatLng object that has valid lat / lng values.
     */
    public static LatLng toValidWrap(float lat, float lng) {
        // wrap the latitude to within -90 to 90
        // latitude outside of the 90 and -90 degree range wrap around the pole to the opposite side
        // i.e. a latitude value of 91 would be equivalent to a latitude of 89
        for (int sLat = 0; !Float.isNaN(lat) && MathUtil.outOfRange(lat, -90f, 90f); lat += (sLat * lat - 90f) * (-sLat * 2)) {
            // Each pass sets lat to 180*s - lat, which reflects it back across the pole it passed.
            // For example, 91 gives 89 and -95 gives -85. Large values need several passes: 300
            // gives -120, and then -60. sLat is assigned here before the update runs, so its
            // initial 0 is never used.
            sLat = MathUtil.sign(lat);
        }

        // longitude values outside of the range -180 to 180 wrap around the earth
        // i.e. a longitude value of 181 would be equivalent to a longitude of -179
        if (MathUtil.outOfRange(lng, -180f, 180f)) {
            // Java's % keeps the sign of the dividend, so the offset direction follows the sign.
            // For example, 181 gives (361 % 360) - 180 = -179, -181 gives (-361 % 360) + 180 =
            // 179, and 540 gives -180.
            int sLng = MathUtil.sign(lng);
            lng = (float) (lng + sLng * 180) % 360f - (sLng * 180);
        }

        return new LatLng(lat, lng);
    }

    /**
     * Creates new LatLng object that has valid lat / lng values by wrapping out of range values
     * to their legal range.
     *
     * @param latLng Latitude and longitude values to validate.
     * @return New LatLng object that is valid. Returns a new instance of LatLng even when
     * the latitude and longitude values are valid.
     */
    public static LatLng toValidWrap(LatLng latLng) {
        return toValidWrap(latLng.lat, latLng.lng);
    }

    /**
     * Returns the arc distance (in miles) between 2 coordinates.
     * This function measures the great-circle distance between 2 points on the globe
     * using the spherical law of cosines.
     * @param latLng Coordinate towards which the distance is being calculated.
     * @return The arc distance between the coordinates in miles.
     */
    public float arcDistance(LatLng latLng) {
        // Points within LL_TOLERANCE on both axes return 0 without any trig. This includes two NaN
        // points.
        if (equals(latLng)) {
            return 0;
        }
        float longitudeDelta = latLng.lng - lng;
        double sLat1 = Math.sin(Math.toRadians(lat));
        double sLat2 = Math.sin(Math.toRadians(latLng.lat));
        double cLat1 = Math.cos(Math.toRadians(lat));
        double cLat2 = Math.cos(Math.toRadians(latLng.lat));
        double cDelta = Math.cos(Math.toRadians(longitudeDelta));
        // Spherical law of cosines: c is the cosine of the central angle between the two points.
        double c = (sLat1 * sLat2) + (cLat1 * cLat2 * cDelta);

        // Rounding can push c just outside [-1, 1], where acos would return NaN. Values below -1
        // are treated as antipodal, which is half the circumference (about 12451 miles). Values at
        // or above 1 are treated as the same point.
        if (c < -1) {
            return EARTH_RADIUS_MILES * PI_FLOAT;
        } else if (c >= 1) {
            return 0;
        } else {
            return (float) (EARTH_RADIUS_MILES * Math.acos(c));
        }
    }

    /**
     * Calculates the compass bearing from the current point to the given point.
     *
     * @param latLng LatLng to calculate bearing towards
     * @return Bearing in degrees measured in clockwise direction from North.
     */
    public float bearing(LatLng latLng) {
        // The direction between equal points is undefined, so 0 (north) is returned.
        if (equals(latLng)) {
            return 0;
        }
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(latLng.lat);
        double longitudeDelta = Math.toRadians(latLng.lng - lng);

        // Need to use atan2() since point may be in any quadrant.
        float bearing = (float) Math.toDegrees(Math.atan2(Math.sin(longitudeDelta) * Math.cos(lat2),
                                                          Math.cos(lat1) * Math.sin(lat2) -
                                                          Math.sin(lat1) * Math.cos(lat2) * Math.cos(longitudeDelta)));
        // atan2 yields -180..180 degrees. This maps the result to 0..360, so -90 (due west)
        // becomes 270.
        if (bearing < 0) {
            bearing += 360;
        }
        return bearing;
    }

    /**
     * Checks this `LatLng` object's latitude and longitude value to see if it equals the parameter
     * `LatLng` object's latitude and longitude. Checks the latitude and longitude of each
     * `LatLng` object to insure each value is less than the tolerable difference of 0.000005f and greater
     * that -0.000005f. Also handle the result where the latitude or longitude is NaN.
     *
     * @param other `LatLng` object being Compared.
     * @return `true` if the two have same latitude and longitude values;
     *         `false` otherwise.
     */
    public boolean equals(LatLng other) {
        // Each axis matches if it is within tolerance or NaN on both sides. NaN on only one side
        // never matches. Because of the tolerance, this relation is not transitive.
        return (Math.abs(other.lat - lat) < LL_TOLERANCE ||
                (Float.isNaN(other.lat) && Float.isNaN(lat))) &&
               (Math.abs(other.lng - lng) < LL_TOLERANCE ||
                (Float.isNaN(other.lng) && Float.isNaN(lng)));
    }


    /**
     * Checks this `Object` object's reference equality to see if it equals the parameter
     * `Object` object reference equality. First, checks the `Object` objects references for
     * equality. Second, checks for mismatching and if they're of the same class. Last,
     * returns the result of `equals(LatLng other)` method.
     *
     * @param o `Object` parameter being compared.
     * @return `true` if the two have same latitude and longitude values;
     *         `false` otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass() is compared rather than using instanceof, so a LatLng never equals a Location
        // with the same coordinates. This keeps equals symmetric across the subclass.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return equals((LatLng) o);
    }

    /**
     * Gets the hashcode value of the latitude and longitude values
     * of this `LatLng` object.
     *
     * @return Returns the hashcode of this `LatLng` object.
     */
    @Override
    public int hashCode() {
        int result = 1;
        final int prime = 31;
        result = prime * result + Float.floatToIntBits(lat);
        result = prime * result + Float.floatToIntBits(lng);
        return result;
    }

    /**
     * Interpolate between this LatLng and another LatLng by a desired percentage using linear interpolation.
     *
     * @param end The end position.
     * @param pct The percentage between the start and end positions to interpolate a new point.
     * @return A new LatLng at the specified interpolated location.
     */
    public LatLng interpolate(LatLng end, float pct){
        // Component-wise interpolation on raw degree values. A pct of 0 returns a copy of this
        // point and 1 a copy of end. Values outside 0..1 extrapolate and are not clamped.
        float lat = this.lat + (end.lat - this.lat) * pct;
        float lng = this.lng + (end.lng - this.lng) * pct;
        return new LatLng(lat, lng);
    }


    /**
     * Checks if the latitude and longitude values are valid of this
     * `LatLng` object.
     *
     * @return   `true` if the latitude are longitude values are not out of range;
     *           `false` if out of range of -90 and 90 for latitude
     *           or -180 and 180 for longitude.
     */
    public boolean isValid() {
        // Bounds are inclusive, so (90, 180) and (-90, -180) are valid.
        return !(MathUtil.outOfRange(lat, -90f, 90f) || MathUtil.outOfRange(lng, -180f, 180f));
    }

    /**
     * Overrides the `toString()` method to a custom one in
     * order to return results specific to this `LatLng` object.
     *
     * @return Results that are specific to this `LatLng` object.
     */
    @Override
    public String toString() {
        return (lat + "," + lng);
    }

    private static class MathUtil {
        public static boolean outOfRange(float value, float min, float max) {
            // The NaN test is needed because both comparisons are false for NaN.
            return ((value < min) || (value > max) || (Float.isNaN(value)));
        }

        public static float clamp(float value, float min, float max) {
            return Math.max(min, Math.min(max, value));
        }

        public static int sign(float value) {
            // Zero counts as positive.
            return ((value < 0) ? -1 : 1);
        }
    }

}
