/*
 * Turns a schedule-endpoint JSON object into a ScheduleEndpointModel. A "places" object keyed by
 * place ID becomes a map, a "commutes" array becomes a CommuteModel array, and a "schedule" object
 * becomes the schedule, with each value decoded through JsonRw. The key constants are
 * package-visible so that ScheduleEndpointJsonWriter writes the same names.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.json.AbstractJsonReader;
import com.solviren.android.commute.model.CommuteModel;
import com.solviren.android.commute.model.PlaceModel;
import com.solviren.android.commute.model.ScheduleEndpointModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ScheduleEndpointJsonReader extends AbstractJsonReader<JSONObject, ScheduleEndpointModel> {

    static final String JSON_COMMUTES = "commutes";

    static final String JSON_DEVICE = "device";

    static final String JSON_PLACES = "places";

    static final String JSON_SCHEDULE = "schedule";

    /**
     * The class keeps no per-instance state, so one shared instance serves all callers.
     */
    private static final ScheduleEndpointJsonReader INSTANCE = new ScheduleEndpointJsonReader();

    //no instances
    private ScheduleEndpointJsonReader() {
    }

    public static ScheduleEndpointJsonReader getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the shared empty-endpoint constant instead of null.
     */
    @Override
    protected final ScheduleEndpointModel fromJsonNull() {
        return ScheduleEndpointModel.EMPTY_SCHEDULE_ENDPOINT;
    }

    @Override
    protected final ScheduleEndpointModel fromJsonObj(final JSONObject jsonObject) {
        final JSONObject placesJson = jsonObject.optJSONObject(JSON_PLACES);
        // The map is built even when "places" is absent, so the model always gets a non-null,
        // possibly empty map.
        final Map<String, PlaceModel> placesMap = new HashMap<String, PlaceModel>();
        if (placesJson != null) {
            final Iterator<String> placeIdsItr = placesJson.keys();
            while (placeIdsItr.hasNext()) {
                final String placeId = placeIdsItr.next();
                // A member value that is not a JSON object reaches JsonRw as null.
                placesMap.put(placeId, JsonRw.placeFromJson(placesJson.optJSONObject(placeId)));
            }
        }

        final JSONArray commutesJson = jsonObject.optJSONArray(JSON_COMMUTES);
        // Stays null when "commutes" is missing; otherwise there is one entry per array element,
        // in array order, so two elements give an array of length two.
        CommuteModel[] commutes = null;
        if (commutesJson != null) {
            final int commutesNum = commutesJson.length();
            commutes = new CommuteModel[commutesNum];
            for (int i=0; i<commutesNum; i++) {
                commutes[i] = JsonRw.commuteFromJson(commutesJson.optJSONObject(i));
            }
        }

        return new ScheduleEndpointModel(placesMap, commutes, JsonRw.scheduleFromJson(jsonObject.optJSONObject(JSON_SCHEDULE)));
    }
}
