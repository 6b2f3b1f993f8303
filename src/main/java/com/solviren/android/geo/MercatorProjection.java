/*
 * Converts in both directions with closed forms and no state: transform2 turns longitude radians
 * into x and log(tan(pi/4 + lat/2)) into y, both scaled by the radius, and inverseTransform undoes
 * them with atan(exp). Results are narrowed to float at the end.
 */
package com.solviren.android.geo;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.geometry.Point2;

/**
 * Spherical Mercator between LatLng and world coordinates: metres from (0,0) at the equator and
 * the prime meridian, x east and y north, on MercatorTiles.RADIUS_M. Latitudes are clamped to the
 * square map's edge, about ±85.0511 degrees.
 */
public class MercatorProjection {
    public static final double MAX_LATITUDE = 85.0511287798;

    public static Point2 transform2(LatLng latLng) {
        // Without the clamp a pole would drive tan to infinity; at this latitude y equals the x of
        // longitude 180, which is what keeps the map square.
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latLng.lat));
        double x = MercatorTiles.RADIUS_M * Math.toRadians(latLng.lng);
        double y = MercatorTiles.RADIUS_M * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
        return new Point2((float) x, (float) y);
    }

    public static LatLng inverseTransform(Point2 p) {
        double lng = Math.toDegrees(p.x / MercatorTiles.RADIUS_M);
        // No clamp here, so any y maps back to a latitude strictly inside ±90 degrees.
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(p.y / MercatorTiles.RADIUS_M)) - Math.PI / 2);
        return new LatLng((float) lat, (float) lng);
    }
}
