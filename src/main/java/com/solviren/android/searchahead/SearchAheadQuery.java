/*
 * Immutable holder for one lookup: the typed text, an optional GPS location and an optional
 * extent. SearchAheadReq.issue passes these to the URI builder, which leaves out any parameter
 * whose value is null.
 */
package com.solviren.android.searchahead;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.model.LatLngExtent;

public class SearchAheadQuery {

    private final String mQuery;
    private final LatLng mGpsLoc;
    private final LatLngExtent mExtent;

    public SearchAheadQuery(String query, LatLng gpsLoc, LatLngExtent extent) {

        String stringRep = "query=" + query + " gpsLoc=" + gpsLoc + " extent=" + extent;
        mQuery = query;
        mGpsLoc = gpsLoc;
        mExtent = extent;
    }

    public LatLngExtent getExtent() {
        return mExtent;
    }

    public LatLng getGpsLoc() {
        return mGpsLoc;
    }

    public String getQuery() {
        return mQuery;
    }
}
