/*
 * Singleton reader that rebuilds a CurrentConditionsIntentModel from JSON. Only the schedule
 * endpoint object is read and handed to JsonRw. If that conversion yields null, the model
 * constructor substitutes the empty endpoint.
 */
package com.solviren.android.commute.presenter.model.json;

import com.solviren.android.common.model.json.AbstractJsonReader;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.model.CurrentConditionsIntentModel;

import org.json.JSONObject;

public final class CurrentConditionsIntentJsonReader extends AbstractJsonReader {

    // package-level so the matching writer can access
    static final String JSON_SCHEDULE_ENDPOINT = "scheduleEndpoint";
    static final String JSON_UPDATE_DATA = "updateData";

    private static final CurrentConditionsIntentJsonReader INSTANCE =
            new CurrentConditionsIntentJsonReader();

    public static CurrentConditionsIntentJsonReader getInstance() {
        return INSTANCE;
    }

    private CurrentConditionsIntentJsonReader() {
    }

    @Override
    protected final CurrentConditionsIntentModel fromJsonNull() {
        // The null case returns the shared empty instance, so repeated calls give the same object.
        return CurrentConditionsIntentModel.EMPTY_CURRENT_CONDITIONS_INTENT;
    }

    @Override
    protected final CurrentConditionsIntentModel fromJsonObj(JSONObject jsonObj) {
        // optJSONObject yields null when the key is absent or holds a non-object value; JsonRw
        // decides what that null converts to.
        CurrentConditionsIntentModel m = new CurrentConditionsIntentModel(
                JsonRw.scheduleEndpointFromJson(jsonObj.optJSONObject(JSON_SCHEDULE_ENDPOINT)));

        return m;
    }
}
