package com.solviren.android.commute.util.searchahead;

import com.solviren.android.searchahead.SearchAheadResult;

import java.util.List;

/**
 * Listener interface for receiving list of search results.
 */
public interface ResultsListener {
    /**
     * resultsProvider lets one listener tell which provider a list came from.
     */
    public void resultsReturned(ResultsProvider resultsProvider, List<SearchAheadResult> results);
}
