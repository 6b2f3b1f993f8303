/*
 * Shows a search box over one list that merges two providers: a current-location provider, given
 * limit 0, and a remote provider that needs at least two characters. Every text change clears the
 * stored results and asks both providers again. Each answer comes back through mResultsListener,
 * which rebuilds the list in provider order. Tapping a row goes through confirm, which reports to
 * the host's SearchFragmentCallbacks; back on the input reports a cancel.
 */
package com.solviren.android.commute.presenter.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solviren.android.common.model.Address;
import com.solviren.android.common.presenter.fragment.AbstractFragment;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.CurrentLocationUiSequence;
import com.solviren.android.commute.presenter.model.SearchIntentModel;
import com.solviren.android.commute.util.searchahead.CurrentLocationResultsProvider;
import com.solviren.android.commute.util.searchahead.RemoteResultsProvider;
import com.solviren.android.commute.util.searchahead.ResultsListener;
import com.solviren.android.commute.util.searchahead.ResultsProvider;
import com.solviren.android.commutedev.R;
import com.solviren.android.searchahead.SearchAheadResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Place search: type-ahead results from the search-ahead server under a "Current Location" row; the picked result
 * is handed to the host, after "Current Location" has been reverse-geocoded to an address.
 */
public class SearchFragment extends AbstractFragment {

    /**
     * Searches shorter than this ask the server nothing.
     */
    private static final int MIN_CHARACTERS_FOR_REMOTE_RESULTS = 2;

    /**
     * Searches up to this length always list "Current Location".
     */
    private static final int MAX_CHARACTERS_FOR_CURRENT_LOCATION = 0;

    /**
     * Parsed from the fragment arguments in onCreateView; null before that runs.
     */
    private SearchIntentModel mModel;

    /**
     * Each provider's latest results, listed in the providers' order.
     */
    private final Map<ResultsProvider, List<SearchAheadResult>> mResults =
            new LinkedHashMap<ResultsProvider, List<SearchAheadResult>>();

    private ArrayAdapter<SearchAheadResult> mAdapter;

    /**
     * Runs once per provider answer and rebuilds the combined list from every provider's latest
     * results, so answers may arrive in any order.
     */
    private final ResultsListener mResultsListener = new ResultsListener() {
        @Override
        public void resultsReturned(ResultsProvider resultsProvider, List<SearchAheadResult> results) {
            // Replacing an existing key's value keeps its place in the LinkedHashMap, so
            // current-location rows stay above remote ones. If the remote provider answers with
            // three results before the current-location provider answers with one, the list still
            // ends as that one, then the three.
            mResults.put(resultsProvider, results);
            List<SearchAheadResult> all = new ArrayList<SearchAheadResult>();
            for (List<SearchAheadResult> providerResults : mResults.values()) {
                all.addAll(providerResults);
            }
            // Clearing first replaces the whole list, so rows from an older search do not linger.
            mAdapter.clear();
            mAdapter.addAll(all);
        }
    };

    public static SearchFragment newInstance(SearchIntentModel searchIntentModel) {
        Bundle args = new Bundle();
        // The model travels as JSON in the arguments Bundle, which the framework keeps across
        // fragment recreation; onCreateView reads it back under the same key.
        args.putString("searchIntentModel", JsonRw.toJson(searchIntentModel));

        SearchFragment f = new SearchFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Requires the host to implement SearchFragmentCallbacks, as getCallbacks is cast to it.
     */
    final void confirm(final SearchAheadResult result) {
        if (result.address != null) {
            ((SearchFragmentCallbacks) getCallbacks()).confirmed(result);
        } else {
            // "Current Location" has no address until the device's location is reverse-geocoded
            new CurrentLocationUiSequence(getActivity(), mModel.getCoreInfo(),
                    new CurrentLocationUiSequence.AddressFoundListener() {
                        @Override
                        public void onAddressFound(Address address) {
                            // the place found is named by its address, not "Current Location"
                            SearchAheadResult found = new SearchAheadResult();
                            found.address = address;
                            // The lookup can finish after the fragment has been detached, when
                            // getCallbacks returns null; the found address is then dropped.
                            if (getCallbacks() != null) {
                                ((SearchFragmentCallbacks) getCallbacks()).confirmed(found);
                            }
                        }
                    }).findCurrentLocationAddress();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        mModel = JsonRw.searchIntentFromJson(getArguments().getString("searchIntentModel"));

        ((TextView) view.findViewById(R.id.search_title)).setText(mModel.getTitle());
        TextView icon = (TextView) view.findViewById(R.id.search_icon);
        icon.setText(mModel.getIcon());
        icon.setTextColor(mModel.getColor());

        // onCreateView can run again for the same fragment instance, whose final map persists, so
        // old providers are dropped here; the order of the puts below fixes the display order.
        mResults.clear();
        mResults.put(new CurrentLocationResultsProvider(getActivity(), MAX_CHARACTERS_FOR_CURRENT_LOCATION),
                new ArrayList<SearchAheadResult>());
        mResults.put(new RemoteResultsProvider(getActivity(), mModel.getSearchAheadReq(),
                MIN_CHARACTERS_FOR_REMOTE_RESULTS), new ArrayList<SearchAheadResult>());

        // With a plain row layout, ArrayAdapter shows each result's toString().
        mAdapter = new ArrayAdapter<SearchAheadResult>(getActivity(), R.layout.simple_list_item);
        ListView list = (ListView) view.findViewById(R.id.search_results);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                confirm(mAdapter.getItem(position));
            }
        });

        EditText input = (EditText) view.findViewById(R.id.search_input);
        // Every change, including the setText at the end of this method, starts a new search.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        // back cancels the search
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The cancel is reported on key up only, so one press reports it once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    ((SearchFragmentCallbacks) getCallbacks()).canceled();
                }
                // Back is consumed on both key down and key up, so the host activity does not also
                // act on it.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        String placeText = mModel.getPlaceText();
        // Set after the watcher is attached, so this starts the first search: with the place text,
        // or with empty text, which brings up Current Location.
        input.setText(placeText == null ? "" : placeText);
        return view;
    }

    private void search(String text) {
        // a provider that does not answer this search (too short for the server) lists nothing
        for (Map.Entry<ResultsProvider, List<SearchAheadResult>> entry : mResults.entrySet()) {
            entry.setValue(new ArrayList<SearchAheadResult>());
        }
        // Requests go over a copy of the keys, so the loop does not depend on mResults while a
        // provider that answers at once writes to it through mResultsListener.
        for (ResultsProvider provider : new ArrayList<ResultsProvider>(mResults.keySet())) {
            provider.requestResults(text, mResultsListener);
        }
    }
}
