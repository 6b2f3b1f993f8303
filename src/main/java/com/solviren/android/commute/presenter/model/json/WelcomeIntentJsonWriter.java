/*
 * Singleton writer that serializes a WelcomeIntentModel. Its current-conditions intent and core
 * info are nested as JSON objects built by JsonRw, under the keys declared in
 * WelcomeIntentJsonReader. The Object override casts and delegates to the typed method.
 */
package com.solviren.android.commute.presenter.model.json;

import com.solviren.android.common.model.json.AbstractJsonWriter;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.model.WelcomeIntentModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class WelcomeIntentJsonWriter extends AbstractJsonWriter {

    private static final WelcomeIntentJsonWriter INSTANCE = new WelcomeIntentJsonWriter();

    public static WelcomeIntentJsonWriter getInstance() {
        return INSTANCE;
    }

    private WelcomeIntentJsonWriter() {
    }

    protected final JSONObject toJsonObj(WelcomeIntentModel model) throws JSONException {
        // Neither getter returns null, because the model constructor substitutes empty instances.
        return new JSONObject()
                .put(WelcomeIntentJsonReader.JSON_CURRENT_CONDITIONS_INTENT_MODEL,
                        JsonRw.toJsonObj(model.getCurrentConditionsIntent()))
                .put(WelcomeIntentJsonReader.JSON_CORE_INFO, JsonRw.toJsonObj(model.getCoreInfo()));
    }

    @Override
    protected final JSONObject toJsonObj(Object o) throws JSONException {
        return toJsonObj((WelcomeIntentModel) o);
    }
}
