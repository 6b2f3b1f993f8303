package com.solviren.android.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * A geographic extent specified by latitude and longitude coordinates.
 */
@SuppressWarnings("serial")
public class LatLngExtent implements Serializable {

    /**
     * Lowest latitude value that contains an object of type LatLngExtent
     */
    private float m_minLat = -90f;

    /**
     * Lowest longitude value that contains an object of type LatLngExtent
     */
    private float m_minLng = -180f;

    /**
     * Highest latitude value that contains an object of type LatLngExtent
     */
    private float m_maxLat = 90f;

    /**
     * Highest longitude value that contains an object of type LatLngExtent
     */
    private float m_maxLng = 180f;

    /**
     * Default constructor.
     */
    public LatLngExtent() {
        // all coordinates are already set via their class initializers
    }

    /**
     * Creates a LatLngExtent object using the passed in coordinates.
     * @param minLat Minimum latitude value.
     * @param minLng Minimum longitude value.
     * @param maxLat Maximum latitude value.
     * @param maxLng Maximum longitude value.
     */
    public LatLngExtent(float minLat, float minLng, float maxLat,
                        float maxLng) {
        // Values are stored as given, with no range or min <= max check. contains, intersect and
        // within assume min <= max.
        m_minLat = minLat;
        m_minLng = minLng;
        m_maxLat = maxLat;
        m_maxLng = maxLng;
    }

    /**
     * Copy Constructor for LatLngExtent.
     * @param other object to be copied
     */
    public LatLngExtent(LatLngExtent other) {
        m_minLat = other.m_minLat;
        m_minLng = other.m_minLng;
        m_maxLat = other.m_maxLat;
        m_maxLng = other.m_maxLng;
    }

    /**
     * Constructor that builds a lat/lng extent around list of latLons.
     *
     * @param listOfLatLons The list of latLons.
     */
    public LatLngExtent(List listOfLatLons) {
        set(listOfLatLons);
    }

    /**
     * Checks whether the current LatLngExtent object contains the passed in extent.
     * @param extent Object to be checked for inclusion.
     * @return True if this LatLngExtent object contains the extent, false
     * otherwise.
     */
    public boolean contains(LatLngExtent extent) {
        // All four edges of extent must fall within this extent. Bounds are inclusive, so an
        // extent sharing an edge is still contained.
        return (m_minLat <= extent.getMinLat()) &&
               (extent.getMinLat() <= m_maxLat) &&
               (m_minLat <= extent.getMaxLat()) &&
               (extent.getMaxLat() <= m_maxLat) &&
               (m_minLng <= extent.getMinLng()) &&
               (extent.getMinLng() <= m_maxLng) &&
               (m_minLng <= extent.getMaxLng()) &&
               (extent.getMaxLng() <= m_maxLng);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof LatLngExtent)) {
            return false;
        }

        LatLngExtent other = (LatLngExtent) obj;

        // Exact bit-pattern comparison, matching hashCode: 0.0 and -0.0 differ, and NaN equals
        // NaN. instanceof lets a subclass instance compare equal.
        if (Float.floatToIntBits(m_maxLat) !=
            Float.floatToIntBits(other.m_maxLat)) {
            return false;
        }

        if (Float.floatToIntBits(m_maxLng) !=
            Float.floatToIntBits(other.m_maxLng)) {
            return false;
        }

        if (Float.floatToIntBits(m_minLat) !=
            Float.floatToIntBits(other.m_minLat)) {
            return false;
        }

        if (Float.floatToIntBits(m_minLng) !=
            Float.floatToIntBits(other.m_minLng)) {
            return false;
        }

        return true;
    }

    /**
     * Getter for the calculated center coordinates of this LatLngExtent object.
     * @return A LatLng object that contains the computed center coordinates of
     * this LatLngExtent object.
     */
    public LatLng getCenter() {
        // Arithmetic mean of the bounds. For example, lat 10..20 and lng -100..-80 give (15, -90).
        return new LatLng(0.5f * (m_minLat + m_maxLat), 0.5f * (m_minLng + m_maxLng));
    }

    /**
     * Getter for the maximum latitude of this LatLngExtent object.
     * @return Maximum latitude of this LatLngExtent.
     */
    public float getMaxLat() {
        return m_maxLat;
    }

    /**
     * Getter for the maximum longitude of this LatLngExtent object.
     * @return Maximum longitude of this LatLngExtent.
     */
    public float getMaxLng() {
        return m_maxLng;
    }

    /**
     * Getter for the minimum latitude of this LatLngExtent object.
     * @return Minimum latitude of this LatLngExtent object.
     */
    public float getMinLat() {
        return m_minLat;
    }

    /**
     * Getter for the minimum longitude of this LatLngExtent object.
     * @return Minimum longitude of this LatLngExtent object.
     */
    public float getMinLng() {
        return m_minLng;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same fields and bit patterns as equals, so equal extents hash alike.
        result = prime * result + Float.floatToIntBits(m_maxLat);
        result = prime * result + Float.floatToIntBits(m_maxLng);
        result = prime * result + Float.floatToIntBits(m_minLat);
        result = prime * result + Float.floatToIntBits(m_minLng);
        return result;
    }

    /**
     * Checks whether this LatLngExtent object intersects the passed in object.
     * @param other Another LatLngExtent object.
     * @return True if this LatLngExtent object intersects with the passed in
     * LatLngExtent, false otherwise.
     */
    public boolean intersect(LatLngExtent other) {
        // Edges that only touch count as intersecting, because the comparisons are strict.
        // Longitudes are compared as plain numbers with no wrap at ±180.
        if (other.getMinLng() > m_maxLng || other.getMaxLng() < m_minLng ||
            other.getMinLat() > m_maxLat || other.getMaxLat() < m_minLat) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates an extent by searching a passed in list of lat/lons for max and min
     * values.
     * @param listOfLatLons List of LatLng objects.
     */
    public void set(List listOfLatLons) {
        // An empty list leaves the current bounds unchanged (the whole world for a new instance).
        // Every element must be a LatLng, or the cast throws ClassCastException.
        int numLocs = listOfLatLons.size();
        if (numLocs != 0) {
            LatLng location = (LatLng) listOfLatLons.get(0);
            // Seeding min and max from the first point makes the else-if safe. A value cannot be
            // below min and above max at once.
            m_minLat = location.lat;
            m_maxLat = location.lat;
            m_minLng = location.lng;
            m_maxLng = location.lng;
            for (int index = 1; index < numLocs; ++index) {
                location = (LatLng) listOfLatLons.get(index);
                if (location.lat < m_minLat) {
                    m_minLat = location.lat;
                } else if (location.lat > m_maxLat) {
                    m_maxLat = location.lat;
                }
                if (location.lng < m_minLng) {
                    m_minLng = location.lng;
                } else if (location.lng > m_maxLng) {
                    m_maxLng = location.lng;
                }
            }
        }
    }

    /**
     * Sets the maximum latitude of this LatLngExtent object.
     * @param maxLat Maximum latitude value of this LatLngExtent object.
     */
    public void setMaxLat(float maxLat) {
        m_maxLat = maxLat;
    }

    /**
     * Sets the maximum longitude of this LatLngExtent object.
     * @param maxLng Maximum longitude value of this LatLngExtent object.
     */
    public void setMaxLng(float maxLng) {
        m_maxLng = maxLng;
    }

    /**
     * Sets the minimum latitude of this LatLngExtent object.
     * @param minLat Minimum latitude value of this LatLngExtent object..
     */
    public void setMinLat(float minLat) {
        m_minLat = minLat;
    }

    /**
     * Sets the minimum longitude of this LatLngExtent object.
     * @param minLng Minimum longitude value of this LatLngExtent object.
     */
    public void setMinLng(float minLng) {
        m_minLng = minLng;
    }

    /**
     * Checks whether the passed in lat/lon point is within this LatLngExtent
     * object.
     * @param latitude Latitude value to be checked.
     * @param longitude Longitude value to be checked.
     * @return True if the passed in coordinates point lies in this LatLngExtent
     * object, false otherwise.
     */
    public boolean within(float latitude, float longitude) {
        // Half-open test: min bounds are inclusive and max bounds exclusive. With lat 0..10,
        // within(10, 5) is false, even though contains and intersect treat edges as inclusive.
        return latitude >= m_minLat && longitude >= m_minLng &&
               latitude < m_maxLat && longitude < m_maxLng;
    }

    /**
     * Checks whether the passed in LatLng object is within this LatLngExtent
     * object.
     * @param latLng LatLng object to be checked for inclusion.
     * @return True if the LatLng object lies in this LatLngExtent object, false
     * otherwise.
     */
    public boolean within(LatLng latLng) {
        return within(latLng.lat, latLng.lng);
    }

}
