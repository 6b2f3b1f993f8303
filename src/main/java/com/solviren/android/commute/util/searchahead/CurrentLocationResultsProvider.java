package com.solviren.android.commute.util.searchahead;

import android.content.Context;

import com.solviren.android.commutedev.R;
import com.solviren.android.searchahead.SearchAheadResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that intercepts the user's text search for "Current Location" and if so returns the phrase "Current Location" as a SearchAheadResult.
 */
public class CurrentLocationResultsProvider implements ResultsProvider {

    /**
     * Searches no longer than this always get the "Current Location" result.
     */
    private int mMaxCharactersForResults;
    
    private String mCurrentLocationText;
    private String[] mCurrentLocationTokens;

    public CurrentLocationResultsProvider(Context context, int maxCharactersForResults) {
        mCurrentLocationText = context.getResources().getString(R.string.current_location);
        mCurrentLocationTokens = mCurrentLocationText.toLowerCase().split("\\s");
        mMaxCharactersForResults = maxCharactersForResults;
    }
    
    /**
     * Do the search string tokens exist (fully or partially) in the current location string.
     */
    private boolean searchMatchesCurrentLocation(String searchString) {
        boolean result = false;
        // This nested loop looks non-performant, but the number of tokens in CL and searchString are both very small.
        for (String searchWord : searchString.trim().toLowerCase().split("\\s")) {
            boolean foundSearchWordInCurrentLocation = false;
            for (String clWord : mCurrentLocationTokens) {
                if (clWord.startsWith(searchWord)) {
                    foundSearchWordInCurrentLocation = true;
                    break;
                }
            }
            if (foundSearchWordInCurrentLocation) {
                result = true;
            } else {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public void requestResults(String search, ResultsListener listener) {
        List<SearchAheadResult> results = new ArrayList<SearchAheadResult>();
        // Length is checked first, so short searches skip the word match.
        if (search.length() <= mMaxCharactersForResults || searchMatchesCurrentLocation(search)) {
            SearchAheadResult result = new SearchAheadResult();
            result.displayString = mCurrentLocationText;
            results.add(result);
        }
        // The listener is always called, even with an empty list.
        listener.resultsReturned(this, results);
    }
}
