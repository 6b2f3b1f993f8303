/*
 * Encodes a SearchAheadReq as a single-member JSON object holding its URI builder, encoded through
 * JsonRw, under the key SearchAheadReqJsonReader reads.
 */
package com.solviren.android.commute.model.json;

import com.solviren.android.common.model.json.AbstractJsonWriter;
import com.solviren.android.searchahead.SearchAheadReq;

import org.json.JSONException;
import org.json.JSONObject;

public final class SearchAheadReqJsonWriter extends AbstractJsonWriter<SearchAheadReq, JSONObject> {

    private static final SearchAheadReqJsonWriter INSTANCE = new SearchAheadReqJsonWriter();

    //no instances
    private SearchAheadReqJsonWriter() {
    }

    public static SearchAheadReqJsonWriter getInstance() {
        return INSTANCE;
    }

    @Override
    protected final JSONObject toJsonObj(final SearchAheadReq searchAheadReq) throws JSONException {
        // If JsonRw returns null, org.json's put drops the key, leaving an empty object that the
        // reader then decodes from a null builder object.
        return new JSONObject().put(
                SearchAheadReqJsonReader.JSON_SEARCH_AHEAD_URI_BUILDER,
                JsonRw.toJsonObj(searchAheadReq.getSearchAheadUriBuilder())
        );
    }
}
