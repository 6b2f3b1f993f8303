package com.solviren.android.searchahead;

import com.solviren.android.common.model.AbstractModel;
import com.solviren.android.common.util.HttpUtil;

/**
 * A class that represents a data model for a search ahead request.
 */
public class SearchAheadReq extends AbstractModel{

    /**
     * Shared request built with EMPTY_BUILDER, for callers that have no endpoint.
     */
    public static final SearchAheadReq EMPTY_SEARCH_AHEAD_REQ = new SearchAheadReq((SearchAheadUriBuilder) null);

    private final SearchAheadUriBuilder mBuilder;

    /**
     * Copy constructor; the new request shares the given request's uri builder.
     *
     * @param req The object to copy.
     */
    public SearchAheadReq(SearchAheadReq req) {
        this(req.mBuilder);
    }

    public SearchAheadReq(SearchAheadUriBuilder builder) {
        // A null builder falls back to EMPTY_BUILDER, so mBuilder is never null and issue() needs
        // no check.
        mBuilder = (builder == null) ? SearchAheadUriBuilder.EMPTY_BUILDER : builder;
    }

    public SearchAheadUriBuilder getSearchAheadUriBuilder() {
        return mBuilder;
    }

    /**
     * Issues the request for the given query.
     *
     * @return the raw response, or null if the request failed.
     */
    public String issue(SearchAheadQuery query) {

        // query must not be null; its location and extent may be.
        String uri = mBuilder.build(query.getQuery(), query.getGpsLoc(), query.getExtent());

        String response = null;
        // Any exception from the HTTP call is swallowed, so a failure reaches the caller only as
        // null.
        try {
            response = HttpUtil.execute(uri);
        } catch (Exception e) {
        }

        return response;
    }


}
