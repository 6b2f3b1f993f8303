/*
 * Writes a CommuteModel to a JSONObject under CommuteJsonReader's keys, copying the places array
 * into a JSONArray element by element; the Object override casts and forwards here.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.json.AbstractJsonWriter;
import com.solviren.android.commute.model.CommuteModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes {@link com.solviren.android.commute.model.CommuteModel} instances to JSON objects.
 */
public final class CommuteJsonWriter extends AbstractJsonWriter {
    private static final CommuteJsonWriter INSTANCE = new CommuteJsonWriter();

    public static CommuteJsonWriter getInstance() {
        return INSTANCE;
    }

    private CommuteJsonWriter() { }

    protected final JSONObject toJsonObj(CommuteModel commute) throws JSONException {
        JSONObject obj= new JSONObject();

        obj.put(CommuteJsonReader.JSON_ID, commute.getId());

        JSONArray pj= null;
        String[] places= commute.getPlaces();
        if (places != null) {
            int size= places.length;
            pj= new JSONArray();
            for (int i= 0; i < size; ++i) {
                // Index i equals the array position, so order is kept and the reader rebuilds the
                // same sequence.
                pj.put(i, places[i]);
            }
        }
        // Putting a null value removes the key, so a null places array leaves no places key and
        // reads back as null, while a zero-length array is written as [] and reads back with
        // length 0.
        obj.put(CommuteJsonReader.JSON_PLACES, pj);

        obj.put(CommuteJsonReader.JSON_TIME_SENSITIVE_PLACE, commute.getTimeSensitivePlace());

        obj.put(CommuteJsonReader.JSON_TIME, commute.getTime());

        return obj;
    }

    @Override
    protected final JSONObject toJsonObj(Object obj) throws JSONException {
        return toJsonObj((CommuteModel) obj);
    }
}
