/*
 * Builds the common model Location from either an Android location or a track Waypoint, first
 * passing latitude and longitude through LatLng.toValidWrap and then copying the remaining fields.
 * A null Android location yields a default-constructed Location with nothing copied, while a null
 * waypoint fails on its first field access.
 */
package com.solviren.android.common.util;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.model.Location;
import com.solviren.android.common.model.track.Waypoint;

/**
 * Utility class providing conversions between Android locations (android.location.Location) and Common's own
 * com.solviren.android.common.model.Location class.
 */
public class LocationConverter {
    public static Location convert(android.location.Location androidLocation) {
        final Location location = new Location();

        if (androidLocation != null) {
            // Android reports doubles; they are narrowed to float before wrapping.
            final LatLng latLng =
                    LatLng.toValidWrap((float) androidLocation.getLatitude(), (float) androidLocation.getLongitude());
            location.lat = latLng.lat;
            location.lng = latLng.lng;
            location.accuracy = androidLocation.getAccuracy();
            // Both elevation and altitude take getAltitude.
            location.elevation = androidLocation.getAltitude();
            location.speed = androidLocation.getSpeed();
            location.altitude = androidLocation.getAltitude();
            location.bearing = androidLocation.getBearing();
            location.provider = androidLocation.getProvider();
            location.time = androidLocation.getTime();
        }
        return location;
    }

    public static Location convert(Waypoint waypoint) {
        final LatLng latLng = LatLng.toValidWrap(waypoint.lat, waypoint.lng);
        final Location location = new Location(latLng.lat, latLng.lng);
        location.elevation = waypoint.elevation;
        location.bearing = waypoint.bearing;
        location.accuracy = waypoint.accuracy;
        location.time = waypoint.time;
        location.name = waypoint.name;
        return location;
    }
}
