/*
 * Singleton reader that rebuilds a SearchIntentModel from a JSON object, taking all six fields by
 * the key constants shared with SearchIntentJsonWriter. Scalar fields go through the org.json opt
 * accessors and nested objects through JsonRw. The model constructor then applies its own
 * null-to-empty rules.
 */
package com.solviren.android.commute.presenter.model.json;

import com.solviren.android.common.model.json.AbstractJsonReader;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.model.SearchIntentModel;

import org.json.JSONObject;

public final class SearchIntentJsonReader extends AbstractJsonReader {

    // package-level so the matching writer can access
    static final String JSON_TITLE = "title";
    static final String JSON_ICON = "icon";
    static final String JSON_COLOR = "color";
    static final String JSON_SEARCH_AHEAD_REQ = "searchAheadReq";
    static final String JSON_PLACE_TEXT = "placeText";
    static final String JSON_CORE_INFO = "coreInfo";

    private static final SearchIntentJsonReader INSTANCE = new SearchIntentJsonReader();

    public static SearchIntentJsonReader getInstance() {
        return INSTANCE;
    }

    private SearchIntentJsonReader() {
    }

    @Override
    protected final SearchIntentModel fromJsonNull() {
        return SearchIntentModel.EMPTY_SEARCH_INTENT;
    }

    @Override
    protected final SearchIntentModel fromJsonObj(JSONObject jsonObj) {
        // Missing keys fall back to the opt defaults: optString gives "" and optInt gives 0, so a
        // missing color matches the 0 in EMPTY_SEARCH_INTENT. A place text that was null when
        // written was dropped by JSONObject.put, so it reads back as "" rather than null.
        return new SearchIntentModel(
                jsonObj.optString(JSON_TITLE),
                jsonObj.optString(JSON_ICON),
                jsonObj.optInt(JSON_COLOR),
                JsonRw.searchAheadReqFromJson(jsonObj.optJSONObject(JSON_SEARCH_AHEAD_REQ)),
                jsonObj.optString(JSON_PLACE_TEXT),
                JsonRw.coreInfoFromJson(jsonObj.optJSONObject(JSON_CORE_INFO))
        );
    }
}
