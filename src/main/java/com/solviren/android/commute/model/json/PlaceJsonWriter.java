/*
 * Writes a PlaceModel to a JSONObject, nesting the address and geo as objects built by JsonRw so
 * that PlaceJsonReader can read them back; the Object override casts and forwards here.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.json.AbstractJsonWriter;
import com.solviren.android.commute.model.PlaceModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes {@link PlaceModel} instances to JSON objects.
 */
public final class PlaceJsonWriter extends AbstractJsonWriter {
    private static final PlaceJsonWriter INSTANCE = new PlaceJsonWriter();

    public static PlaceJsonWriter getInstance() {
        return INSTANCE;
    }

    private PlaceJsonWriter() { }

    protected final JSONObject toJsonObj(PlaceModel place) throws JSONException {
        // The nested values are JSONObjects, not strings, so the output embeds them; a null name
        // or mqId makes put drop that key, which then reads back as an empty string.
        return new JSONObject()
                .put(PlaceJsonReader.JSON_ID, place.getId())
                .put(PlaceJsonReader.JSON_NAME, place.getName())
                .put(PlaceJsonReader.JSON_ADDRESS, JsonRw.toJsonObj(place.getAddress()))
                .put(PlaceJsonReader.JSON_GEO, JsonRw.toJsonObj(place.getGeo()))
                .put(PlaceJsonReader.JSON_MQ_ID, place.getMqId());
    }

    @Override
    protected final JSONObject toJsonObj(Object obj) throws JSONException {
        return toJsonObj((PlaceModel) obj);
    }
}
