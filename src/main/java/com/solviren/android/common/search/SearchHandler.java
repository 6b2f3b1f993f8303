package com.solviren.android.common.search;

import com.solviren.android.common.network.NetworkHandler;

/**
 * Network handler that also receives search responses.
 */
public interface SearchHandler extends NetworkHandler {
    /**
     * Receives the response of a completed search request.
     */
    public void handleSearchResponse(SearchResponse response);
}
