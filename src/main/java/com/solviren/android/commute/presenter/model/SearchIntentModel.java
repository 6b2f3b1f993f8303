/*
 * Immutable bundle of display and query data for a search screen: title, icon key, color, a
 * search-ahead request, place text and core info. The constructor turns a null title or icon into
 * an empty string and a null request or core info into its empty singleton, so those getters never
 * return null. Place text is the one reference stored exactly as given.
 */
package com.solviren.android.commute.presenter.model;

import com.solviren.android.common.model.AbstractModel;
import com.solviren.android.common.util.StringUtils;
import com.solviren.android.commute.model.CoreInfoModel;
import com.solviren.android.searchahead.SearchAheadReq;

/**
 * Data passed to SearchActivity in Intent
 */
public class SearchIntentModel extends AbstractModel {

    /**
     * Empty instance: empty title and icon, color 0, empty request and core info, and null place
     * text.
     */
    public static final SearchIntentModel EMPTY_SEARCH_INTENT = new SearchIntentModel(null, null, 0, null, null, null);

    private final String mTitle;
    private final String mIcon;
    private final int mColor;
    private final SearchAheadReq mSearchAheadReq;
    private final String mPlaceText;
    private final CoreInfoModel mCoreInfo;

    public SearchIntentModel(String title, String iconKey, int color,
                             SearchAheadReq searchAheadReq, String placeText, CoreInfoModel coreInfo) {
        mTitle = StringUtils.emptyIfNull(title);
        mIcon = StringUtils.emptyIfNull(iconKey);
        mColor = color;
        mSearchAheadReq = searchAheadReq == null ? SearchAheadReq.EMPTY_SEARCH_AHEAD_REQ : searchAheadReq;
        // Unlike the other reference fields, this one gets no null substitution, so callers of
        // getPlaceText must handle null.
        mPlaceText = placeText;
        mCoreInfo = coreInfo == null ? CoreInfoModel.EMPTY_CORE_INFO : coreInfo;
    }

    public int getColor() {
        return mColor;
    }

    public CoreInfoModel getCoreInfo() {
        return mCoreInfo;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getPlaceText() {
        return mPlaceText;
    }

    public SearchAheadReq getSearchAheadReq() {
        return mSearchAheadReq;
    }

    public String getTitle() {
        return mTitle;
    }
}
