/*
 * Writes a ScheduleModel as the JSON object ScheduleJsonReader expects: the ID, the active flag
 * and a nested array holding one array of commute numbers per day.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.json.AbstractJsonWriter;
import com.solviren.android.commute.model.ScheduleModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScheduleJsonWriter extends AbstractJsonWriter<ScheduleModel, JSONObject> {

    private static final ScheduleJsonWriter INSTANCE = new ScheduleJsonWriter();

    //no instances
    private ScheduleJsonWriter() {
    }

    public static ScheduleJsonWriter getInstance() {
        return INSTANCE;
    }

    @Override
    protected final JSONObject toJsonObj(final ScheduleModel scheduleModel) throws JSONException {
        final JSONObject scheduleJson = new JSONObject();
        scheduleJson.put(ScheduleJsonReader.JSON_ID, scheduleModel.getId());
        scheduleJson.put(ScheduleJsonReader.JSON_ACTIVE, scheduleModel.isActive());
        // The outer array is always written, even for zero days, so the reader gets an empty array
        // rather than a missing key and builds an empty day table instead of null.
        final JSONArray daysToCommutesJson = new JSONArray();
        int[] dayToCommutes;
        JSONArray dayToCommutesJson;
        for (int i=0; i<scheduleModel.getDays(); i++) {
            // getCommutesForDay must return a non-null array for every day below getDays(), since
            // its length is read directly.
            dayToCommutes = scheduleModel.getCommutesForDay(i);
            dayToCommutesJson = new JSONArray();
            for (int j=0, len=dayToCommutes.length; j<len; j++) {
                dayToCommutesJson.put(j, dayToCommutes[j]);
            }
            daysToCommutesJson.put(i, dayToCommutesJson);
        }
        scheduleJson.put(ScheduleJsonReader.JSON_DAY_TO_COMMUTES, daysToCommutesJson);

        return scheduleJson;
    }
}
