package com.solviren.android.commute.util.searchahead;

/**
 * Interface to implement to list of search results for the given search string.
 */
public interface ResultsProvider {
    /**
     * Results may arrive during this call or later, and some implementations may not answer at
     * all.
     */
    public void requestResults(String search, ResultsListener listener);
}
