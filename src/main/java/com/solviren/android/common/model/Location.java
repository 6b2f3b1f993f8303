package com.solviren.android.common.model;

/**
 * Class that contains location-related information like latitude, longitude,
 * speed, traveling direction, etc.
 */
// TODO use finals in models
// TODO encapsulate private variables in models, add Builder
@SuppressWarnings("serial")
public class Location extends LatLng
{
    /**
     * Converts LatLng's mile result to metres.
     */
    private static final float METERS_PER_MILE = 1609.34f;

	public double altitude;

	public float bearing;

    public boolean beyondMovementLimits;

    /**
     * Distance to the previous location in meters.
     */
	public double distance;

    public double elevation;
    public float accuracy;
    public long time;
    public int satellites;
    public String provider = "unknown";
    public String name;
	public float speed;
	public float smoothSpeed;
	public boolean significantChange;

    public Location() {
        super();
    }

    public Location(double p_latitude, double p_longitude) {
        // Elevation, time and accuracy default to 0.
        this(p_latitude, p_longitude, 0.0, 0, 0.0f);
    }

    public Location(double p_latitude, double p_longitude, double p_elevation, long p_time,
                     float p_accuracy) {
        super();
        this.accuracy = p_accuracy;
        this.elevation = p_elevation;
        // Double inputs are narrowed to the float fields of LatLng.
        this.lat = (float) p_latitude;
        this.lng = (float) p_longitude;
        this.time = p_time;
    }

    @Override
    public float arcDistance(LatLng latlng2) {
        // Returns metres, unlike LatLng.arcDistance, which returns miles. setVectorFrom relies on
        // this to store distance in metres.
        return METERS_PER_MILE * super.arcDistance(latlng2);
    }

    /**
     * Creates a clone of this `Location` object's data.
     *
     * @return Returns a clone of this `Location` object.
     */
    @Override
    public Location clone() {
        // Built field by field rather than through super.clone(). Any new field must be copied
        // here or the clone drops it. Strings are shared references.
        Location location = new Location();
        location.elevation = this.elevation;
        location.accuracy = this.accuracy;
        location.time = this.time;
        location.satellites = this.satellites;
        location.provider = this.provider;
        location.name = this.name;
        location.distance = this.distance;
        location.speed = this.speed;
        location.smoothSpeed = this.smoothSpeed;
        location.bearing = this.bearing;
        location.beyondMovementLimits = this.beyondMovementLimits;
        location.significantChange = this.significantChange;
        location.altitude = this.altitude;
        location.lat = this.lat;
        location.lng = this.lng;
        return location;
    }

    @Override
    public void finalize() {
        this.provider = null;
        this.name = null;
    }

    /**
     * Sets the distance, speed, and bearing data for this `Location` object.
     *
     * @param p_from Location object to use when setting this `Location` objects
     * distance, speed, and bearing data.
     */
    public void setVectorFrom(Location p_from) {
        distance = arcDistance(p_from);
        // time is treated as milliseconds, so interval is in seconds and speed is in metres per
        // second. For example, 500 m over 20000 ms gives 25. A zero or negative interval gives
        // speed 0.
        float interval = (time - p_from.time) * .001f;
        speed = (interval > 0) ? (float)(distance / interval) : 0;
        // Bearing from p_from to this point, meaning the direction of travel.
        bearing = p_from.bearing(this);
    }

    @Override
    public String toString() {
        return String
                .format("lat:%s, lng:%s, elevation:%s, accuracy:%s, distance:%s, bearing:%s, speed:%s, time:%s, provider:%s",
                        lat, lng, elevation, accuracy, distance, bearing, speed, time, this.provider);
    }
}
