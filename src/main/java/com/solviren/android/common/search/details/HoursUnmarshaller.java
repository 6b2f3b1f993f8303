/*
 * Builds an Hours object from openingHours.value, an object keyed by day whose arrays hold open
 * and close times; each pair becomes one addInterval call. A missing part at any level is skipped,
 * so an empty Hours comes back rather than null.
 */
package com.solviren.android.common.search.details;

import com.solviren.android.common.marshalling.JsonObjectUnmarshaller;
import com.solviren.android.common.model.Hours;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class HoursUnmarshaller extends JsonObjectUnmarshaller<Hours> {

    public static final String FIELD_OPENING_HOURS = "openingHours";

    private static final String FIELD_OPEN = "open";

    private static final String FIELD_CLOSE = "close";

    public static final HoursUnmarshaller INSTANCE = new HoursUnmarshaller();

    private HoursUnmarshaller() {
    }

    @Override
    public Hours doUnmarshal(JSONObject placeDetailsJson) {
        Hours hours = new Hours();

        JSONObject hoursJsonObject = placeDetailsJson.optJSONObject(FIELD_OPENING_HOURS);
        if (hoursJsonObject!= null && hoursJsonObject.length() > 0) {
            JSONObject value = hoursJsonObject.optJSONObject(DetailsUnmarshaller.FIELD_VALUE);
            if (value != null && value.keys() != null) {
                // Days are visited in the order of the JSONObject key iterator. For example,
                // "Mon": [{"open": "09:00", "close": "17:00"}] gives addInterval("Mon", "09:00",
                // "17:00"), and a missing open or close is passed as an empty string.
                for (Iterator<String> it = value.keys(); it.hasNext();) {
                    String day = it.next();
                    JSONArray jsonArray = value.optJSONArray(day);
                    if (jsonArray != null) {
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(index);
                            if (jsonObject != null) {
                                hours.addInterval(day, jsonObject.optString(FIELD_OPEN),
                                        jsonObject.optString(FIELD_CLOSE));
                            }
                        }
                    }
                }
            }
        }

        return hours;
    }

}
