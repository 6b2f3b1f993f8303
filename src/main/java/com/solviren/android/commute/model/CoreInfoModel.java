/*
 * Immutable holder for a search-ahead URL, a reverse-geocode URL, an API key and a developer id,
 * each stored as an empty string when null. Each setter returns a new instance with one field
 * replaced, and isValid reports whether the required values are present.
 */
package com.solviren.android.commute.model;

import com.solviren.android.common.model.AbstractModel;
import com.solviren.android.common.util.StringUtils;

public class CoreInfoModel extends AbstractModel {

    public static final CoreInfoModel EMPTY_CORE_INFO = new CoreInfoModel(null, null, null, null);
    private final String mSearchAheadUrl;
    private final String mReverseGeocodeUrl;
    private final String mApiKey;
    private final String mDevId;

    /**
     * A null source copies EMPTY_CORE_INFO, giving four empty strings.
     */
    public CoreInfoModel(CoreInfoModel coreInfoModel) {
        this(emptyIfNull(coreInfoModel).getSearchAheadUrl(),
                emptyIfNull(coreInfoModel).getReverseGeocodeUrl(),
                emptyIfNull(coreInfoModel).getApiKey(),
                emptyIfNull(coreInfoModel).getDevId());
    }

    public CoreInfoModel(String searchAheadUrl, String reverseGeocodeUrl, String apiKey, String devId) {
        mSearchAheadUrl = StringUtils.emptyIfNull(searchAheadUrl);
        mReverseGeocodeUrl = StringUtils.emptyIfNull(reverseGeocodeUrl);
        mApiKey = StringUtils.emptyIfNull(apiKey);
        mDevId = StringUtils.emptyIfNull(devId);
    }

    public static CoreInfoModel emptyIfNull(CoreInfoModel coreInfoModel) {
        return coreInfoModel != null ? coreInfoModel : EMPTY_CORE_INFO;
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getDevId() {
        return mDevId;
    }

    public String getReverseGeocodeUrl() {
        return mReverseGeocodeUrl;
    }

    public String getSearchAheadUrl() {
        return mSearchAheadUrl;
    }

    /**
     * Requires a non-empty search-ahead URL, API key and developer id; the reverse-geocode URL is
     * not checked, so an instance where only that field is empty still counts as valid.
     */
    public boolean isValid() {
        return !mSearchAheadUrl.isEmpty()
                && !mApiKey.isEmpty()
                && !mDevId.isEmpty();
    }

    /**
     * Like the other setters, passes the new value through the main constructor, so null becomes
     * "" and this instance stays unchanged.
     */
    public CoreInfoModel setApiKey(String apiKey) {
        return new CoreInfoModel(mSearchAheadUrl, mReverseGeocodeUrl, apiKey, mDevId);
    }

    public CoreInfoModel setDevId(String devId) {
        return new CoreInfoModel(mSearchAheadUrl, mReverseGeocodeUrl, mApiKey, devId);
    }

    public CoreInfoModel setReverseGeocodeUrl(String reverseGeocodeUrl) {
        return new CoreInfoModel(mSearchAheadUrl, reverseGeocodeUrl, mApiKey, mDevId);
    }

    public CoreInfoModel setSearchAheadUrl(String searchAheadUrl) {
        return new CoreInfoModel(searchAheadUrl, mReverseGeocodeUrl, mApiKey, mDevId);
    }

}
