/*
 * Singleton writer that produces one JSONObject with the six SearchIntentModel fields, each under
 * the key declared in SearchIntentJsonReader so the reader can rebuild the model. Title, icon,
 * color and place text go in directly. The search-ahead request and core info are converted by
 * JsonRw.
 */
package com.solviren.android.commute.presenter.model.json;

import com.solviren.android.common.model.json.AbstractJsonWriter;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.model.SearchIntentModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class SearchIntentJsonWriter extends AbstractJsonWriter {

    private static final SearchIntentJsonWriter INSTANCE = new SearchIntentJsonWriter();

    public static SearchIntentJsonWriter getInstance() {
        return INSTANCE;
    }

    private SearchIntentJsonWriter() {
    }

    protected final JSONObject toJsonObj(SearchIntentModel model) throws JSONException {
        return new JSONObject()
                .put(SearchIntentJsonReader.JSON_TITLE, model.getTitle())
                .put(SearchIntentJsonReader.JSON_ICON, model.getIcon())
                .put(SearchIntentJsonReader.JSON_COLOR, model.getColor())
                .put(SearchIntentJsonReader.JSON_SEARCH_AHEAD_REQ, JsonRw.toJsonObj(model.getSearchAheadReq()))
                .put(SearchIntentJsonReader.JSON_PLACE_TEXT, model.getPlaceText())
                .put(SearchIntentJsonReader.JSON_CORE_INFO, JsonRw.toJsonObj(model.getCoreInfo()));
    }

    @Override
    protected final JSONObject toJsonObj(Object o) throws JSONException {
        // Casts and forwards; an argument that is not a SearchIntentModel throws
        // ClassCastException.
        return toJsonObj((SearchIntentModel) o);
    }
}
