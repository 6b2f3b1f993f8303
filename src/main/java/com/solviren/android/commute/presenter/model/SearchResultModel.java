/*
 * Immutable result of a place search holding one PlaceModel. A null place is replaced by
 * PlaceModel.EMPTY_PLACE, so getPlace never returns null.
 */
package com.solviren.android.commute.presenter.model;

import com.solviren.android.common.model.AbstractModel;
import com.solviren.android.commute.model.PlaceModel;

/**
 * Data returned from SearchActivity
 */
public class SearchResultModel extends AbstractModel {

    public static final SearchResultModel EMPTY_SEARCH_RESULT = new SearchResultModel(null);

    private final PlaceModel mPlace;

    public SearchResultModel(PlaceModel place) {
        mPlace = place == null ? PlaceModel.EMPTY_PLACE : place;
    }

    public PlaceModel getPlace() {
        return mPlace;
    }
}
