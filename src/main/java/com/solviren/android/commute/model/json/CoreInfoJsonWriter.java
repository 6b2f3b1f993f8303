/*
 * Writes a CoreInfoModel's four strings to a JSONObject under CoreInfoJsonReader's keys; the
 * Object override casts and forwards to the typed method.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.json.AbstractJsonWriter;
import com.solviren.android.commute.model.CoreInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes {@link CoreInfoModel} instances to JSON objects.
 */
public class CoreInfoJsonWriter extends AbstractJsonWriter {
    private static final CoreInfoJsonWriter INSTANCE= new CoreInfoJsonWriter();

    public static CoreInfoJsonWriter getInstance() {
        return INSTANCE;
    }

    private CoreInfoJsonWriter() { }

    protected JSONObject toJsonObj(CoreInfoModel coreInfo) throws JSONException {
        JSONObject obj= new JSONObject();

        // A null value makes put remove the key, so that field is missing from the output and
        // reads back as an empty string.
        obj.put(CoreInfoJsonReader.JSON_SEARCH_AHEAD_URL, coreInfo.getSearchAheadUrl());
        obj.put(CoreInfoJsonReader.JSON_REVERSE_GEOCODE_URL, coreInfo.getReverseGeocodeUrl());
        obj.put(CoreInfoJsonReader.JSON_API_KEY, coreInfo.getApiKey());
        obj.put(CoreInfoJsonReader.JSON_DEV_ID, coreInfo.getDevId());

        return obj;
    }

    @Override
    protected JSONObject toJsonObj(Object obj) throws JSONException {
        // Passing another type throws ClassCastException.
        return toJsonObj((CoreInfoModel) obj);
    }
}
