/*
 * Writes a LatLng to a JSONObject, leaving out any coordinate that is NaN; the Object override
 * casts and forwards to the typed method.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.model.json.AbstractJsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes {@link LatLng} instances to JSON objects.
 */
public final class LatLngJsonWriter extends AbstractJsonWriter {
    private static final LatLngJsonWriter INSTANCE = new LatLngJsonWriter();

    public static LatLngJsonWriter getInstance() {
        return INSTANCE;
    }

    private LatLngJsonWriter() { }

    protected final JSONObject toJsonObj(LatLng latLng) throws JSONException {
        JSONObject obj= new JSONObject();

        // org.json rejects NaN numbers with JSONException, so skipping keeps the write from
        // failing, and the missing key reads back as NaN.
        if (!Float.isNaN(latLng.lat)) {
            // The float widens to double on put; the reader's float cast recovers the same float
            // value.
            obj.put(LatLngJsonReader.JSON_LAT, latLng.lat);
        }
        if (!Float.isNaN(latLng.lng)) {
            obj.put(LatLngJsonReader.JSON_LNG, latLng.lng);
        }

        return obj;
    }

    @Override
    protected final JSONObject toJsonObj(Object obj) throws JSONException {
        return toJsonObj((LatLng) obj);
    }
}
