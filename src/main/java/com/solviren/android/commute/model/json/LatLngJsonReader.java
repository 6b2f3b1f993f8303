/*
 * Reads a LatLng from a JSON object's latitude and longitude numbers, with one shared instance and
 * key constants that LatLngJsonWriter reuses.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.model.json.AbstractJsonReader;

import org.json.JSONObject;

/**
 * Reads {@link com.solviren.android.common.model.LatLng} instances from JSON objects.
 */
public final class LatLngJsonReader extends AbstractJsonReader {
    static final String JSON_LAT = "latitude";
    static final String JSON_LNG = "longitude";

    private static final LatLngJsonReader INSTANCE = new LatLngJsonReader();

    public static LatLngJsonReader getInstance() {
        return INSTANCE;
    }

    private LatLngJsonReader() {
    }

    @Override
    protected final LatLng fromJsonNull() {
        return LatLng.EMPTY_LAT_LNG;
    }

    @Override
    protected final LatLng fromJsonObj(JSONObject obj) {
        // optDouble yields NaN for a missing or non-numeric key and the float cast keeps NaN, so
        // {"latitude":2.0} gives lat 2.0 and lng NaN.
        return new LatLng(
                (float) obj.optDouble(JSON_LAT),
                (float) obj.optDouble(JSON_LNG)
        );
    }
}
