package com.solviren.android.common.geocode;

import com.solviren.android.common.network.NetworkHandler;

/**
 * The GeocodeHandler interface implements the minimal handlers necessary for a Geocode Response.
 */
public interface GeocodeHandler extends NetworkHandler {

    /**
     * Used for handling a GeocodeResponse object. If the response was null, a network error is
     * reported through NetworkHandler instead.
     * 
     * @see GeocodeResponse
     */
    public void handleGeocodeResponse(GeocodeResponse response);
}
