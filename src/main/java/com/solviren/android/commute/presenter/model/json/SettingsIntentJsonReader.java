/*
 * Singleton reader that rebuilds a SettingsIntentModel from JSON by reading the schedule endpoint
 * and core info objects and converting each through JsonRw. Either entry may be missing, in which
 * case optJSONObject yields null. The model constructor then fills in the empty endpoint or empty
 * core info for a null result.
 */
package com.solviren.android.commute.presenter.model.json;

import com.solviren.android.common.model.json.AbstractJsonReader;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.model.SettingsIntentModel;

import org.json.JSONObject;

public final class SettingsIntentJsonReader extends AbstractJsonReader {

    // package-level so the matching writer can access
    static final String JSON_SCHEDULE_ENDPOINT = "scheduleEndpoint";
    static final String JSON_BEARER_TOKEN = "bearerToken";
    static final String JSON_CORE_INFO = "coreInfo";

    private static final SettingsIntentJsonReader INSTANCE = new SettingsIntentJsonReader();

    public static SettingsIntentJsonReader getInstance() {
        return INSTANCE;
    }

    private SettingsIntentJsonReader() {
    }

    @Override
    protected final SettingsIntentModel fromJsonNull() {
        // The null case returns the shared empty settings intent.
        return SettingsIntentModel.EMPTY_SETTINGS_INTENT;
    }

    @Override
    protected final SettingsIntentModel fromJsonObj(JSONObject jsonObj) {
        // The argument order matches the constructor: endpoint first, core info second.
        return new SettingsIntentModel(
                JsonRw.scheduleEndpointFromJson(jsonObj.optJSONObject(JSON_SCHEDULE_ENDPOINT)),
                JsonRw.coreInfoFromJson(jsonObj.optJSONObject(JSON_CORE_INFO)));
    }
}
