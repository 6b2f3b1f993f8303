/*
 * Recreates a SearchAheadUriBuilder from the JSON object's "baseUri" string, the only field it
 * reads. The key is shared with SearchAheadUriBuilderJsonWriter.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.json.AbstractJsonReader;
import com.solviren.android.searchahead.SearchAheadUriBuilder;

import org.json.JSONObject;

public final class SearchAheadUriBuilderJsonReader extends AbstractJsonReader<JSONObject, SearchAheadUriBuilder> {

    static final String JSON_BASE_URI = "baseUri";

    private static final SearchAheadUriBuilderJsonReader INSTANCE = new SearchAheadUriBuilderJsonReader();

    //no instances
    private SearchAheadUriBuilderJsonReader() {
    }

    public static SearchAheadUriBuilderJsonReader getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the shared empty builder constant instead of null.
     */
    @Override
    protected final SearchAheadUriBuilder fromJsonNull() {
        return SearchAheadUriBuilder.EMPTY_BUILDER;
    }

    @Override
    protected final SearchAheadUriBuilder fromJsonObj(final JSONObject jsonObject) {
        // optString does not throw on a missing key; it returns the library's default string, so
        // the builder is always constructed.
        return new SearchAheadUriBuilder(jsonObject.optString(JSON_BASE_URI));
    }
}
