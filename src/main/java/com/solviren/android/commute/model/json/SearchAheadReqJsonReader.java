/*
 * Rebuilds a SearchAheadReq from JSON by decoding the nested "searchAheadUriBuilder" object
 * through JsonRw and wrapping the result. The key constant is shared with
 * SearchAheadReqJsonWriter.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.json.AbstractJsonReader;
import com.solviren.android.searchahead.SearchAheadReq;
import com.solviren.android.searchahead.SearchAheadUriBuilder;

import org.json.JSONObject;

public final class SearchAheadReqJsonReader extends AbstractJsonReader<JSONObject, SearchAheadReq> {

    static final String JSON_SEARCH_AHEAD_URI_BUILDER = "searchAheadUriBuilder";

    private static final SearchAheadReqJsonReader INSTANCE = new SearchAheadReqJsonReader();

    //no instances
    private SearchAheadReqJsonReader() {
    }

    public static SearchAheadReqJsonReader getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the shared empty request constant instead of null.
     */
    @Override
    protected final SearchAheadReq fromJsonNull() {
        return SearchAheadReq.EMPTY_SEARCH_AHEAD_REQ;
    }

    @Override
    protected final SearchAheadReq fromJsonObj(final JSONObject jsonObject) {
        // If the key is missing or its value is not an object, JsonRw receives null.
        final SearchAheadUriBuilder builder = JsonRw.searchAheadUriBuilderFromJson(
                jsonObject.optJSONObject(JSON_SEARCH_AHEAD_URI_BUILDER)
        );
        return new SearchAheadReq(builder);
    }
}
