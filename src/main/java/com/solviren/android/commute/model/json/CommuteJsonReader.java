/*
 * Reads a CommuteModel from a JSON object: an integer id, an optional array of place strings and
 * two plain strings, with one shared instance from getInstance. Its key constants are reused by
 * CommuteJsonWriter.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.json.AbstractJsonReader;
import com.solviren.android.commute.model.CommuteModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads {@link CommuteModel} instances from JSON objects.
 */
public final class CommuteJsonReader extends AbstractJsonReader {
    static final String JSON_ID= "id";
    static final String JSON_PLACES = "places";
    static final String JSON_TIME_SENSITIVE_PLACE = "timeSensitivePlace";
    static final String JSON_TIME = "time";

    private static final CommuteJsonReader INSTANCE = new CommuteJsonReader();

    public static CommuteJsonReader getInstance() {
        return INSTANCE;
    }

    private CommuteJsonReader() { }

    final protected CommuteModel fromJsonNull() {
        return CommuteModel.EMPTY_COMMUTE;
    }

    final protected CommuteModel fromJsonObj(JSONObject obj) {
        // optJSONArray gives null when the key is absent or is not an array, so places stays null
        // then, while an empty [] gives a zero-length array.
        JSONArray pj= obj.optJSONArray(JSON_PLACES);
        String[] places= null;
        if (pj != null) {
            int size= pj.length();
            places= new String[size];
            for (int i = 0; i < size; ++i) {
                places[i]= pj.optString(i);
            }
        }
        // A missing id reads as 0 through optInt.
        return new CommuteModel(
                obj.optInt(JSON_ID),
                places,
                obj.optString(JSON_TIME_SENSITIVE_PLACE),
                obj.optString(JSON_TIME)
        );
    }
}
