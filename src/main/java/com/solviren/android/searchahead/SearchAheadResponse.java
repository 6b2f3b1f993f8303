/*
 * Collects parsed results in the order they are added; getResults returns the live list itself.
 */
package com.solviren.android.searchahead;

import java.util.ArrayList;
import java.util.List;

public class SearchAheadResponse {

    private List results = new ArrayList();



	public void addResult(SearchAheadResult result) {
	    results.add(result);
	}

	public List getResults() {
	    return results;
	}
}
