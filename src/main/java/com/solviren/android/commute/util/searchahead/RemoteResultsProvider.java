/*
 * Fetches search suggestions from a remote service in the background, biased toward the last known
 * device location when one is available. Each request replaces the stored listener and cancels any
 * pending task, so only the latest query can report results. Results reach the listener from the
 * task's onPostExecute, and the task then clears its own field.
 */
package com.solviren.android.commute.util.searchahead;

import android.content.Context;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.model.Location;
import com.solviren.android.commute.services.location.BaseCurrentLocationService;
import com.solviren.android.searchahead.SearchAheadAsyncTask;
import com.solviren.android.searchahead.SearchAheadQuery;
import com.solviren.android.searchahead.SearchAheadReq;
import com.solviren.android.searchahead.SearchAheadResponse;
import com.solviren.android.common.search.SearchAheadParser;

/**
 * Class that handles retrieving search results from a remote server.
 */
public class RemoteResultsProvider implements ResultsProvider {

    private SearchAheadReq mSearchAheadReq;
    private Context mContext;
    /**
     * Shared with the anonymous task, which reads it when results arrive, so results always go to
     * the most recent caller's listener.
     */
    ResultsListener mListener;
    SearchAheadAsyncTask mSearchAheadAsyncTask;
    private int mMinCharactersForResults;
    private SearchAheadParser mSearchAheadParser = new SearchAheadParser();

    public RemoteResultsProvider(Context context, SearchAheadReq searchAheadReq, int minCharactersForResults) {
        mContext = context;
        mSearchAheadReq = searchAheadReq;
        mMinCharactersForResults = minCharactersForResults;
    }

    @Override
    public void requestResults(String search, ResultsListener listener) {
        mListener = listener;
        // The cancel happens before the length check, so even a too-short query stops an earlier
        // pending search. A cancelled AsyncTask runs onCancelled instead of onPostExecute, so
        // stale results are never delivered.
        if (mSearchAheadAsyncTask != null) {
            mSearchAheadAsyncTask.cancel(true);
        }
        // Example with a minimum of 3: "ab" starts no task and the listener gets no callback at
        // all, not even an empty list.
        if (search.length() >= mMinCharactersForResults) {
            mSearchAheadAsyncTask = new SearchAheadAsyncTask(mSearchAheadReq, mSearchAheadParser) {

                @Override
                protected void onPostExecute(SearchAheadResponse response) {
                    super.onPostExecute(response);
                    // A null response produces no callback, but the field is still cleared
                    // afterwards.
                    if (response != null) {
                        mListener.resultsReturned(RemoteResultsProvider.this, response.getResults());
                    }
                    // Clearing the field means the next request has nothing finished left to
                    // cancel.
                    mSearchAheadAsyncTask = null;
                }
            };
            BaseCurrentLocationService service = BaseCurrentLocationService.getInstance(mContext);
            Location location = service.getLastKnownLocationSync();
            LatLng latLng = null;
            // With no last known location, the query is sent without a position.
            if (null == location) {
                latLng = null;
            } else {
                latLng = new LatLng(location.lat, location.lng);
            }
            SearchAheadQuery searchAheadQuery = new SearchAheadQuery(search, latLng, null);
            mSearchAheadAsyncTask.execute(searchAheadQuery);
        }
    }

}
