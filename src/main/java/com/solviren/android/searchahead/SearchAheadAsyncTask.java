/*
 * Runs one search-ahead lookup on a background thread. The request fetches the raw response text,
 * the injected parser consumes it, and the parser's result becomes the task's result. The result
 * is null when the fetch returns null or the parse throws.
 */
package com.solviren.android.searchahead;

import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonParseException;
import com.solviren.android.common.search.SearchAheadParser;

import java.io.IOException;

public class SearchAheadAsyncTask extends AsyncTask<SearchAheadQuery, Integer, SearchAheadResponse> {

    private final SearchAheadReq mReq;
    private final SearchAheadParser mParser;


    public SearchAheadAsyncTask(SearchAheadReq req, SearchAheadParser parser) {
        mReq = req;
        mParser = parser;
    }

    @Override
    protected SearchAheadResponse doInBackground(SearchAheadQuery... params) {
        SearchAheadResponse response = null;
        boolean parsed = false;

        // Only the first query is used, and an empty argument array throws here.
        String resp = mReq.issue(params[0]);
        if (resp != null) {
            try {
                mParser.parseJSON(resp);
                parsed = true;
            } catch (JsonParseException e) {
            } catch (IOException e) {
            }
        }

        if (parsed) {
            response = mParser.getResult();
        }

        return response;
    }


}
