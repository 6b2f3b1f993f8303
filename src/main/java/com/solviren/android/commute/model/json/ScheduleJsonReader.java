/*
 * Reads a schedule JSON object into a ScheduleModel made of an ID, an active flag and, for each
 * day, the list of commute numbers for that day. The key constants are shared with
 * ScheduleJsonWriter.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.json.AbstractJsonReader;
import com.solviren.android.commute.model.ScheduleModel;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ScheduleJsonReader extends AbstractJsonReader<JSONObject, ScheduleModel> {

    static final String JSON_ACTIVE = "active";

    static final String JSON_DAY_TO_COMMUTES = "commutesForDay";

    static final String JSON_ID = "id";

    private static final ScheduleJsonReader INSTANCE = new ScheduleJsonReader();

    //no instances
    private ScheduleJsonReader() {
    }

    public static ScheduleJsonReader getInstance() {
        return INSTANCE;
    }

    @Override
    protected final ScheduleModel fromJsonNull() {
        return ScheduleModel.EMPTY_SCHEDULE;
    }

    @Override
    protected final ScheduleModel fromJsonObj(final JSONObject jsonObject) {
        // Missing or non-numeric values fall back to org.json defaults: 0 for the ID and false for
        // the flag.
        final int id = jsonObject.optInt(JSON_ID);
        final boolean active = jsonObject.optBoolean(JSON_ACTIVE);

        final JSONArray daysAndCommutesJson = jsonObject.optJSONArray(JSON_DAY_TO_COMMUTES);
        // Left null when "commutesForDay" is absent, and passed to the model that way.
        int[][] daysToCommutes = null;
        if (daysAndCommutesJson != null) {
            // days without a commutes array stay as empty arrays
            daysToCommutes = new int[daysAndCommutesJson.length()][0];

            int day = 0;
            int dayArrLen;

            while (day < daysToCommutes.length) {
                // Trace: [[4,7],"x",[2]] gives {{4,7},{},{2}}, and any non-numeric item inside a
                // row becomes 0 through optInt.
                final JSONArray dayCommutesJson = daysAndCommutesJson.optJSONArray(day);
                if (dayCommutesJson != null) {
                    daysToCommutes[day] = new int[dayCommutesJson.length()];
                    dayArrLen = 0;

                    while (dayArrLen < daysToCommutes[day].length) {
                        daysToCommutes[day][dayArrLen] = dayCommutesJson.optInt(dayArrLen);
                        dayArrLen++;
                    }
                }
                day++;
            }
        }

        return new ScheduleModel(id, active, daysToCommutes);
    }
}
