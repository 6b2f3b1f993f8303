/*
 * Builds the JSON object that ScheduleEndpointJsonReader reads back, using the reader's key
 * constants. Place map entries become members of a "places" object, the commutes array becomes a
 * "commutes" array, and the schedule is written under "schedule", each value encoded through
 * JsonRw.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.json.AbstractJsonWriter;
import com.solviren.android.commute.model.CommuteModel;
import com.solviren.android.commute.model.PlaceModel;
import com.solviren.android.commute.model.ScheduleEndpointModel;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScheduleEndpointJsonWriter extends AbstractJsonWriter<ScheduleEndpointModel, JSONObject> {

    private static final ScheduleEndpointJsonWriter INSTANCE = new ScheduleEndpointJsonWriter();

    //no instances
    private ScheduleEndpointJsonWriter() {
    }

    public static ScheduleEndpointJsonWriter getInstance() {
        return INSTANCE;
    }

    @Override
    protected final JSONObject toJsonObj(final ScheduleEndpointModel scheduleEndpointModel) throws JSONException {
        final JSONObject scheduleEndpointJson = new JSONObject();
        final Map<String, PlaceModel> places = scheduleEndpointModel.getPlaces();
        // org.json's put with a null value removes the key, so a null places map leaves "places"
        // out entirely; reading that back yields an empty map, not null.
        JSONObject placesJson = null;
        if (places != null) {
            placesJson = new JSONObject();
            for (String placeId : places.keySet()) {
                final JSONObject placeJson = JsonRw.toJsonObj(places.get(placeId));
                placesJson.put(placeId, placeJson);
            }
        }
        scheduleEndpointJson.put(ScheduleEndpointJsonReader.JSON_PLACES, placesJson);

        final CommuteModel[] commutesArr = scheduleEndpointModel.getCommutes();
        // Likewise a null commutes array omits "commutes", which the reader turns back into a null
        // array.
        JSONArray commutesJson = null;
        if (commutesArr != null) {
            commutesJson = new JSONArray();
            for (int i=0, len=commutesArr.length; i<len; i++) {
                // Indexes run from 0 to len-1 in order, so element order matches the model array.
                commutesJson.put(i, JsonRw.toJsonObj(commutesArr[i]));
            }
        }
        scheduleEndpointJson.put(ScheduleEndpointJsonReader.JSON_COMMUTES, commutesJson);

        scheduleEndpointJson.put(ScheduleEndpointJsonReader.JSON_SCHEDULE, JsonRw.toJsonObj(scheduleEndpointModel.getSchedule()));

        return scheduleEndpointJson;
    }
}
