/*
 * Singleton writer that serializes a SettingsIntentModel into a JSONObject holding the schedule
 * endpoint and core info under the reader's keys, each converted by JsonRw. The output therefore
 * has the shape that SettingsIntentJsonReader.fromJsonObj reads.
 */
package com.solviren.android.commute.presenter.model.json;

import com.solviren.android.common.model.json.AbstractJsonWriter;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.model.SettingsIntentModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsIntentJsonWriter extends AbstractJsonWriter {

    private static final SettingsIntentJsonWriter INSTANCE = new SettingsIntentJsonWriter();

    public static SettingsIntentJsonWriter getInstance() {
        return INSTANCE;
    }

    private SettingsIntentJsonWriter() {
    }

    protected final JSONObject toJsonObj(SettingsIntentModel model) throws JSONException {
        JSONObject jsonObj = new JSONObject();

        // Both getters return non-null models, since the model constructor replaces null with
        // empty instances.
        jsonObj.put(SettingsIntentJsonReader.JSON_SCHEDULE_ENDPOINT, JsonRw.toJsonObj(model.getScheduleEndpoint()));
        jsonObj.put(SettingsIntentJsonReader.JSON_CORE_INFO, JsonRw.toJsonObj(model.getCoreInfo()));

        return jsonObj;
    }

    @Override
    protected final JSONObject toJsonObj(Object o) throws JSONException {
        // Casts and delegates; any other argument type throws ClassCastException.
        return toJsonObj((SettingsIntentModel) o);
    }
}
