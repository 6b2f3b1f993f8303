/*
 * Singleton writer that serializes a SearchResultModel to a JSONObject. The place, converted by
 * JsonRw, goes under SearchResultJsonReader.JSON_PLACE so the reader finds it. The Object override
 * casts to SearchResultModel and delegates to the typed overload.
 */
package com.solviren.android.commute.presenter.model.json;

import com.solviren.android.common.model.json.AbstractJsonWriter;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.model.SearchResultModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class SearchResultJsonWriter extends AbstractJsonWriter {

    private static final SearchResultJsonWriter INSTANCE = new SearchResultJsonWriter();

    public static SearchResultJsonWriter getInstance() {
        return INSTANCE;
    }

    private SearchResultJsonWriter() {
    }

    /**
     * getPlace is never null here, because the model constructor replaced null with
     * PlaceModel.EMPTY_PLACE.
     */
    protected final JSONObject toJsonObj(SearchResultModel searchResult) throws JSONException {
        return new JSONObject()
                .put(SearchResultJsonReader.JSON_PLACE, JsonRw.toJsonObj(searchResult.getPlace()));
    }

    @Override
    protected final JSONObject toJsonObj(Object o) throws JSONException {
        return toJsonObj((SearchResultModel) o);
    }
}
