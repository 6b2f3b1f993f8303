/*
 * Host callbacks for a search screen that report either a confirmed search-ahead result or
 * cancellation.
 */
package com.solviren.android.commute.presenter.fragment;

import com.solviren.android.common.presenter.fragment.FragmentCallbacks;
import com.solviren.android.searchahead.SearchAheadResult;

public interface SearchFragmentCallbacks extends FragmentCallbacks {

    void confirmed(SearchAheadResult result);

    void canceled();

}
