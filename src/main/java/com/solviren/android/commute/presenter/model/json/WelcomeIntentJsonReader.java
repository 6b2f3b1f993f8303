/*
 * Singleton reader that rebuilds a WelcomeIntentModel from JSON. The nested current-conditions
 * intent goes to JsonRw.currentConditionsIntentFromJson and core info goes to
 * JsonRw.coreInfoFromJson. The model constructor replaces a null result from either with the
 * matching empty instance.
 */
package com.solviren.android.commute.presenter.model.json;

import com.solviren.android.common.model.json.AbstractJsonReader;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.model.WelcomeIntentModel;

import org.json.JSONObject;

public final class WelcomeIntentJsonReader extends AbstractJsonReader {

    // package-level so the matching writer can access
    static final String JSON_CURRENT_CONDITIONS_INTENT_MODEL = "currentConditionsIntentModel";
    static final String JSON_CORE_INFO = "coreInfo";

    private static final WelcomeIntentJsonReader INSTANCE = new WelcomeIntentJsonReader();

    public static WelcomeIntentJsonReader getInstance() {
        return INSTANCE;
    }

    private WelcomeIntentJsonReader() {
    }

    @Override
    protected final WelcomeIntentModel fromJsonNull() {
        // Shared empty welcome intent for the null case.
        return WelcomeIntentModel.EMPTY_WELCOME_INTENT;
    }

    @Override
    protected final WelcomeIntentModel fromJsonObj(JSONObject jsonObj) {
        // optJSONObject returns null for either entry if it is missing or is not a JSON object.
        return new WelcomeIntentModel(
                JsonRw.currentConditionsIntentFromJson(jsonObj.optJSONObject(JSON_CURRENT_CONDITIONS_INTENT_MODEL)),
                JsonRw.coreInfoFromJson(jsonObj.optJSONObject(JSON_CORE_INFO))
        );
    }
}
