/*
 * Singleton writer that turns a CurrentConditionsIntentModel into a JSONObject holding its
 * schedule endpoint under the key the reader looks up. Its output therefore round-trips through
 * CurrentConditionsIntentJsonReader. The Object override casts and forwards to the typed overload.
 */
package com.solviren.android.commute.presenter.model.json;

import com.solviren.android.common.model.json.AbstractJsonWriter;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.model.CurrentConditionsIntentModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class CurrentConditionsIntentJsonWriter extends AbstractJsonWriter {

    private static final CurrentConditionsIntentJsonWriter INSTANCE =
            new CurrentConditionsIntentJsonWriter();

    public static CurrentConditionsIntentJsonWriter getInstance() {
        return INSTANCE;
    }

    private CurrentConditionsIntentJsonWriter() {
    }

    /**
     * The model's endpoint is never null here, because the model constructor substituted the empty
     * endpoint.
     */
    protected final JSONObject toJsonObj(CurrentConditionsIntentModel m) throws JSONException {

        JSONObject jsonObj = new JSONObject()
                .put(CurrentConditionsIntentJsonReader.JSON_SCHEDULE_ENDPOINT,
                        JsonRw.toJsonObj(m.getScheduleEndpoint()));

        return jsonObj;
    }

    @Override
    protected final JSONObject toJsonObj(Object o) throws JSONException {
        // Passing anything other than a CurrentConditionsIntentModel throws ClassCastException
        // here.
        return toJsonObj((CurrentConditionsIntentModel) o);
    }
}
