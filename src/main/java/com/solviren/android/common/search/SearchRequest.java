/*
 * Carries the inputs of one search: query text, source, map bounds, current location and an
 * exact-match flag.
 */
package com.solviren.android.common.search;

import com.solviren.android.common.model.LatLngExtent;
import com.solviren.android.common.model.Location;

public class SearchRequest {
    
    public String query;

    public String source;

    public LatLngExtent mapBounds;

    public Location currentLocation;
    
    public boolean exactMatchFlag = true;
}
