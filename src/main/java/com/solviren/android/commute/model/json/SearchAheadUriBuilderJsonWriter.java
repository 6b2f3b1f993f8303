/*
 * Writes a SearchAheadUriBuilder as a JSON object with its base URI under the key
 * SearchAheadUriBuilderJsonReader reads.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.json.AbstractJsonWriter;
import com.solviren.android.searchahead.SearchAheadUriBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public final class SearchAheadUriBuilderJsonWriter extends AbstractJsonWriter<SearchAheadUriBuilder, JSONObject> {

    private static final SearchAheadUriBuilderJsonWriter INSTANCE = new SearchAheadUriBuilderJsonWriter();

    //no instances
    private SearchAheadUriBuilderJsonWriter() {
    }

    public static SearchAheadUriBuilderJsonWriter getInstance() {
        return INSTANCE;
    }

    @Override
    protected final JSONObject toJsonObj(final SearchAheadUriBuilder searchAheadUriBuilder) throws JSONException {
        // A null base URI removes the key through org.json's put, and the reader then falls back
        // to optString's default, so null does not survive a round trip.
        return new JSONObject().put(
                SearchAheadUriBuilderJsonReader.JSON_BASE_URI,
                searchAheadUriBuilder.getBaseUri()
        );
    }
}
