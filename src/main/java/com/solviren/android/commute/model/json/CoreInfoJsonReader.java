/*
 * Reads a CoreInfoModel from a JSON object as four strings under package-visible keys that
 * CoreInfoJsonWriter reuses, with one shared instance from getInstance.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.json.AbstractJsonReader;
import com.solviren.android.commute.model.CoreInfoModel;

import org.json.JSONObject;

/**
 * Reads {@link CoreInfoModel} instances from JSON objects.
 */
public class CoreInfoJsonReader extends AbstractJsonReader {
    static final String JSON_SEARCH_AHEAD_URL= "searchAheadUrl";
    static final String JSON_REVERSE_GEOCODE_URL= "reverseGeocodeUrl";
    static final String JSON_API_KEY= "apiKey";
    static final String JSON_DEV_ID= "devId";

    private static final CoreInfoJsonReader INSTANCE= new CoreInfoJsonReader();

    public static CoreInfoJsonReader getInstance() {
        return INSTANCE;
    }

    private CoreInfoJsonReader() { }

    @Override
    protected CoreInfoModel fromJsonNull() {
        return CoreInfoModel.EMPTY_CORE_INFO;
    }

    @Override
    protected CoreInfoModel fromJsonObj(JSONObject obj) {
        // Each missing key reads as an empty string, so an empty object {} yields a new model of
        // four empty strings rather than the EMPTY_CORE_INFO constant that fromJsonNull returns.
        return new CoreInfoModel(
                obj.optString(JSON_SEARCH_AHEAD_URL),
                obj.optString(JSON_REVERSE_GEOCODE_URL),
                obj.optString(JSON_API_KEY),
                obj.optString(JSON_DEV_ID)
        );
    }
}
