/*
 * Holds what a search reply yielded: geocoded locations and search results, each kept in a list
 * that stays null until its first add, plus the query text, category, flags and index values
 * filled in by SearchParser. Callers read the first location as the query location, combine it
 * with the original query to build a suggestion string, and treat more than one location as
 * ambiguous.
 */
package com.solviren.android.common.search;

import com.solviren.android.common.categories.CategoryItem;
import com.solviren.android.common.model.Address;

import java.util.ArrayList;
import java.util.List;

public class SearchResponse {

    private CategoryItem mCategoryItem;

    private String mMostPopularCategory;

    /**
     * Null until the first addSearchResult, and set back to null by clearSearchResults, so
     * getSearchResults can return null.
     */
    private List mResults = null;

    /**
     * Null until the first addLocation; its first element is what getQueryLocation returns.
     */
    private List mLocations = null;

    /**
     * When set, getSuggestionString uses the first location's coordinates in place of the query
     * text.
     */
    private boolean mIsLatLngLocation = false;
    
    private String mOriginalQuery;
    
    private boolean mSearchFlag = false;
    
    private int mResultRelevancyCutoffIndex = 0;
    
    private int mRecommendedMapBestFitIndex = 0;
    
    private int mStatusCode = 0;
    
    private boolean mGeodiff = false;

    private SearchURLBuilder.SearchTypes mQueryType;

    public void addLocation(Address location) {
        if (mLocations == null) {
            mLocations = new ArrayList<Address>();
        }
        mLocations.add(location);
    }

    public void addSearchResult(Address location) {
        if (mResults == null) {
            mResults = new ArrayList<Address>();
        }
        mResults.add(location);
    }

    /**
     * Also clears the search flag. mResults must be non-null here, or the clear call throws a
     * NullPointerException.
     */
    public void clearSearchResults() {
        mSearchFlag = false;
        mResults.clear();
        mResults = null;
    }

    /**
     * Returns the category item, or null if none was set.
     */
    public CategoryItem getCategoryItem() {
        return mCategoryItem;
    }

    /**
     * Throws a NullPointerException when no category item has been set.
     */
    public int getCategoryItemID() {
        return mCategoryItem.id;
    }
    
    /**
     * Returns the smaller of the two indices. Example: a cutoff of 5 and a best fit of 8 give 5,
     * and when neither was set both are 0, giving 0.
     */
    public int getInflectionPoint() {
        return (mResultRelevancyCutoffIndex < mRecommendedMapBestFitIndex) ? 
                mResultRelevancyCutoffIndex : mRecommendedMapBestFitIndex;
    }

    public List getLocations() {
        return mLocations;
    }

    /**
     * Builds a new list with locations first and search results after, and is empty rather than
     * null when neither list exists.
     */
    public List getLocationsAndSearchResults() {
        List list = new ArrayList();
        if (mLocations != null) {
            list.addAll(mLocations);
        }
        if (mResults != null) {
            list.addAll(mResults);
        }
        return list;
    }

    public String getMostPopularCategory() {
        return mMostPopularCategory;
    }

    public String getOriginalQuery() {
        return mOriginalQuery;
    }

    public Address getQueryLocation() {
        return (mLocations != null && mLocations.size() > 0) ?
                (Address) mLocations.get(0) : null;
    }

    public SearchURLBuilder.SearchTypes getQueryType() {
        return mQueryType;
    }

    public int getRecommendedMapBestFitIndex() {
        return mRecommendedMapBestFitIndex;
    }

    public int getResultRelevancyCutoffIndex() {
        return mResultRelevancyCutoffIndex;
    }

    public List getSearchResults() {
        return mResults;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Builds a suggestion string from the original query and/or the query location.
     *
     * @return null if neither is available
     */
    public String getSuggestionString() {
        String suggestion = null;
        String locationString =
                (getQueryLocation() != null) ? getQueryLocation().getAddressAsSingleLine() : null;
        
        // if the lat lng location flag is set, the suggestion (and original query) become
        // the lat and lng of the first location
        if (mIsLatLngLocation) {
            // This branch expects at least one location with a geoPoint, and it overwrites
            // mOriginalQuery with the coordinate text.
            Address location = (Address) getLocations().get(0);
            suggestion = location.geoPoint.lat + ", " + location.geoPoint.lng;
            mOriginalQuery = suggestion;
        } else if (mOriginalQuery != null) {
            // Example: a query of " pizza " with a single-line location L gives "pizza L"; with no
            // location, it gives "pizza".
            suggestion = mOriginalQuery.trim();
            if (locationString != null) {
                suggestion += " ";
                suggestion += locationString.toString();
            }
        } else if (locationString != null) {
            suggestion = locationString.toString();
        }
        return suggestion;
    }

    public boolean isAmbiguous() {
        // Zero or one location is not ambiguous; two or more is.
        return mLocations != null && mLocations.size() > 1;
    }
    
    public boolean isGeodiff() {
        return mGeodiff;
    }

    public boolean isLatLngLocation() {
        return mIsLatLngLocation;
    }

    public boolean isSearch() {
        return mSearchFlag;
    }

    public void setCategoryItem(CategoryItem category) {
        mCategoryItem = category;
    }

    public void setGeodiff(boolean flag) {
        mGeodiff = flag;
    }

    public void setLatLngLocation(boolean flag) {
        mIsLatLngLocation = flag;
    }

    public void setMostPopularCategory(String cat) {
        mMostPopularCategory = cat;
    }
    
    public void setOriginalQuery(String originalQuery) {
        mOriginalQuery = originalQuery;
    }

    public void setQueryType(SearchURLBuilder.SearchTypes type) {
        mQueryType = type;
    }
    
    public void setRecommendedMapBestFitIndex(int index) {
        mRecommendedMapBestFitIndex = index;
    }
    
    public void setResultRelevancyCutoffIndex(int index) {
        mResultRelevancyCutoffIndex = index;
    }
    
    public void setSearchFlag(boolean flag) {
        mSearchFlag = flag;
    }
    
    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }
}
