/*
 * Reads a PlaceModel from a JSON object: id, name and mqId directly, and the nested address and
 * geo objects through JsonRw, which dispatches them to AddressJsonReader and LatLngJsonReader.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.json.AbstractJsonReader;
import com.solviren.android.commute.model.PlaceModel;

import org.json.JSONObject;

/**
 * Reads {@link PlaceModel} instances from JSON objects.
 */
public final class PlaceJsonReader extends AbstractJsonReader {
    static final String JSON_ID= "id";
    static final String JSON_NAME= "name";
    static final String JSON_ADDRESS= "address";
    static final String JSON_GEO= "geo";
    static final String JSON_MQ_ID= "mqId";

    private static final PlaceJsonReader INSTANCE = new PlaceJsonReader();

    public static PlaceJsonReader getInstance() {
        return INSTANCE;
    }

    private PlaceJsonReader() { }

    @Override
    protected final PlaceModel fromJsonNull() {
        return PlaceModel.EMPTY_PLACE;
    }

    @Override
    protected final PlaceModel fromJsonObj(JSONObject obj) {
        // optJSONObject returns null when the key is missing or not an object, and that null goes
        // on to JsonRw; a missing id reads as 0.
        return new PlaceModel(
                obj.optInt(JSON_ID),
                obj.optString(JSON_NAME),
                JsonRw.addressFromJson(obj.optJSONObject(JSON_ADDRESS)),
                JsonRw.latLngFromJson(obj.optJSONObject(JSON_GEO)),
                obj.optString(JSON_MQ_ID)
        );
    }
}
