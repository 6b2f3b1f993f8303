/*
 * Lets the user pick a place through a search fragment and returns it to the caller. A caller
 * builds the launch intent with createIntent, which stores the search model as JSON;
 * createFragment reads that JSON back to build the fragment. The fragment reports back through
 * canceled, which finishes without a result, or confirmed, which turns the chosen result into a
 * place and returns it as JSON with RESULT_OK.
 */
package com.solviren.android.commute.presenter.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.solviren.android.commute.model.AddressModel;
import com.solviren.android.commute.model.PlaceModel;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.presenter.fragment.SearchFragment;
import com.solviren.android.commute.presenter.fragment.SearchFragmentCallbacks;
import com.solviren.android.commute.presenter.model.SearchIntentModel;
import com.solviren.android.commute.presenter.model.SearchResultModel;
import com.solviren.android.commute.presenter.model.json.SearchIntentJsonReader;
import com.solviren.android.searchahead.SearchAheadResult;

/**
 * Intent-startable activity to allow user to search for a place using the SearchAhead service.
 */
public class SearchActivity extends CommuteAbstractSingleFragmentActivity implements SearchFragmentCallbacks {

    public static final String EXTRA_SEARCH_INTENT_MODEL = "searchIntentModel";
    public static final String EXTRA_SEARCH_RESULT_MODEL = "searchResultModel";

    public static final int REQ_SEARCH_RESULT_MODEL = 0;

    public static Intent createIntent(Context context, SearchIntentModel searchIntent) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(EXTRA_SEARCH_INTENT_MODEL, JsonRw.toJson(searchIntent));
        return intent;
    }

    @Override
    public void canceled() {
        // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
        finish();
    }

    /**
     * A result whose address is null is ignored: no result is set and the activity stays open.
     */
    @Override
    public void confirmed(SearchAheadResult data) {
        // called by the fragment when the user confirms a search result

        if (data.address != null) {

            // The place id passed here is 0; the name is the result's display string, and the
            // address parts, geo point and id query come from the result's address.
            PlaceModel place = new PlaceModel(0,
                    data.getDisplayString(), // human-readable name
                    new AddressModel(
                            data.address.street,
                            data.address.locality,
                            data.address.region,
                            data.address.postalCode,
                            data.address.country), // address
                    data.address.geoPoint, // geo point
                    data.address.getIdQuery() // place id
            );
            SearchResultModel searchResultModel = new SearchResultModel(place);

            Intent result = new Intent();
            result.putExtra(EXTRA_SEARCH_RESULT_MODEL, JsonRw.toJson(searchResultModel));
            // The result must be set before finish so the caller's onActivityResult gets RESULT_OK
            // with the JSON under EXTRA_SEARCH_RESULT_MODEL.
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    @Override
    protected Fragment createFragment() {
        // Precondition: the activity was started with an intent from createIntent, so this extra
        // holds the JSON that the reader turns back into a SearchIntentModel.
        return SearchFragment.newInstance((SearchIntentModel) SearchIntentJsonReader.getInstance().fromJson(getIntent().getExtras().getString(SearchActivity.EXTRA_SEARCH_INTENT_MODEL)));
    }

}
