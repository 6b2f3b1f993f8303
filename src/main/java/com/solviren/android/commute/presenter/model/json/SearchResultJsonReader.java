/*
 * Singleton reader that rebuilds a SearchResultModel from the place object of a JSON payload,
 * converting it with JsonRw.placeFromJson. If that conversion yields null, the model constructor
 * substitutes the empty place.
 */
package com.solviren.android.commute.presenter.model.json;

import com.solviren.android.common.model.json.AbstractJsonReader;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.model.SearchResultModel;

import org.json.JSONObject;

public final class SearchResultJsonReader extends AbstractJsonReader {

    // package-level so the matching writer can access
    static final String JSON_PLACE = "place";

    private static final SearchResultJsonReader INSTANCE = new SearchResultJsonReader();

    public static SearchResultJsonReader getInstance() {
        return INSTANCE;
    }

    private SearchResultJsonReader() {
    }

    @Override
    protected final SearchResultModel fromJsonNull() {
        // Shared empty result for the null case.
        return SearchResultModel.EMPTY_SEARCH_RESULT;
    }

    @Override
    protected final SearchResultModel fromJsonObj(JSONObject jsonObj) {
        // optJSONObject gives null for a place entry that is absent or not a JSON object.
        return new SearchResultModel(
                JsonRw.placeFromJson(jsonObj.optJSONObject(JSON_PLACE)));
    }
}
