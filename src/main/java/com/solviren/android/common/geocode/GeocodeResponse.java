package com.solviren.android.common.geocode;

import com.solviren.android.common.model.Address;

import java.util.List;

/**
 * The GeocodeResponse is the response object returned by the Geocoder for any task. This object can
 * be used to obtain an Address or the list of locations for performing further processing.
 * 
 * @see Address
 */
public class GeocodeResponse {

    private List locations;

    /**
     * @param which [int] the location you want to get out of the list
     * @return [Address]
     */
    public Address getLocation(int which) {
        // Returns null instead of throwing when there is no list or the index is out of range.
        if ((locations == null) || (which < 0) || (which >= locations.size())) {
            return null;
        } else {
            return (Address) locations.get(which);
        }
    }

    /**
     * @return [List] locations
     */
    public List getLocations() {
        return locations;
    }

    /**
     * @return true if there are locations, false if not
     */
    public boolean hasLocations() {
        // False for both a null and an empty list.
        if (locations == null) {
            return false;
        } else if (locations.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param locations [List] locations to set
     */
    public void setLocations(List locations) {
        // Stores the given list itself, not a copy.
        this.locations = locations;
    }
}
