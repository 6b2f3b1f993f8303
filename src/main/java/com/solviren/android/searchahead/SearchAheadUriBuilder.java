/*
 * Builds search-ahead request URIs in two stages and keeps only the resulting string, so an
 * instance never changes after construction. The seven-argument constructor bakes the fixed
 * parameters into a base URI: key, token, device id, limit, dictionaries, strategy, rank list and
 * sort. build then reparses that base for every call and appends the per-query text, location and
 * bounding box. SearchAheadReq falls back to EMPTY_BUILDER when it is given a null builder.
 */
package com.solviren.android.searchahead;

import android.net.Uri;

import com.solviren.android.common.model.AbstractModel;
import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.model.LatLngExtent;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

public class SearchAheadUriBuilder extends AbstractModel{

    public static final SearchAheadUriBuilder EMPTY_BUILDER = new SearchAheadUriBuilder("");

    private final String mBaseUri;

    public SearchAheadUriBuilder(SearchAheadUriBuilder builder) {
        mBaseUri = builder.mBaseUri;
    }

    public SearchAheadUriBuilder(String baseUri) {
        mBaseUri = baseUri;
    }

    public SearchAheadUriBuilder(String baseUri, String key, String deviceId, int limit,
                                EnumSet<Dictionary> dictionaries, List<Rank> config, List<Sort> sort) {

        Uri uri = Uri.parse(baseUri);

        // The key is set as an already encoded query, so it is not encoded again.
        Uri.Builder builder = uri.buildUpon().encodedQuery(KEY_KEY + "=" + key);


        // The order of the values inside each list follows the iteration order. An EnumSet
        // iterates in declaration order, so passing {Poi, Address} as dictionaries still yields
        // "address,poi". A List keeps the caller's order.
        builder.appendQueryParameter(TOKEN_KEY, TOKEN_VAL).appendQueryParameter(DEV_ID_KEY, deviceId)
                .appendQueryParameter(LIMIT_KEY, limit + "").appendQueryParameter(DIC_KEY,fieldEnumsToString(dictionaries))
                .appendQueryParameter(STRATEGY_KEY, STRATEGY_VAL).appendQueryParameter(RANK_KEY, fieldEnumsToString(config))
                .appendQueryParameter(SORT_KEY, fieldEnumsToString(sort));

        mBaseUri = builder.toString();
    }

    /**
     * Each call starts from a fresh parse of the stored base, so calls never affect each other.
     * The query parameter is always appended, even when query is null.
     */
    public String build(String query, LatLng loc, LatLngExtent extent){

        // Create builder from the base uri.
        Uri.Builder builder = Uri.parse(mBaseUri).buildUpon();

        //Add query parameter as this is a dynamic variable.
        builder.appendQueryParameter(QUERY_KEY, query).appendQueryParameter(STRATEGY_KEY, STRATEGY_VAL);

        // Add in the gps loc if it exists.
        if(loc != null){
            // The value is latitude first, for example lat 40.5 and lng -74.2 give "40.5,-74.2".
            String location = loc.lat + "," + loc.lng;
            builder.appendQueryParameter(GPS_KEY, location);
        }

        // Add in the extent if it exists.
        if(extent != null){
            // The box is written as the top-left corner (max lat, min lng) followed by the
            // bottom-right corner (min lat, max lng).
            String ext = extent.getMaxLat() + "," + extent.getMinLng() + "," +
                    extent.getMinLat() + "," + extent.getMaxLng();
            builder.appendQueryParameter(EXTENT_KEY, ext);
        }

        return builder.toString();
    }

    public String getBaseUri(){
        return mBaseUri;
    }


    /**
     * A helper method that creates a string for an Enum list. No spaces are
     * included in the string that is created.
     * @param fields A {@link java.util.Collection} list of enum values to be used.
     * @return A comma separated {@link String} of all the values of the enums.
     */
    String fieldEnumsToString(Collection fields) {
        // A null or empty collection returns "". Otherwise the first value is written without a
        // separator and each later one is prefixed by a comma, so [Relevance, Popularity] gives
        // "relevance,popularity". Any element that is not a FieldEnum throws a ClassCastException
        // at the cast.
        Iterator iterator;

        StringBuilder sb = new StringBuilder();

        if (fields != null && fields.size() > 0) {
            iterator = fields.iterator();

            FieldEnum field = (FieldEnum) iterator.next();
            sb.append(field.getParam());

            while (iterator.hasNext()) {
                field = (FieldEnum) iterator.next();
                sb.append(",").append(field.getParam());
            }
        }

        return sb.toString();
    }

    /**
     * This lets fieldEnumsToString read the parameter text of Dictionary, Rank and Sort values
     * alike.
     */
    private interface FieldEnum {
        String getParam();
    }

    /**
     * These are the values for the dictionaries parameter.
     */
    public enum Dictionary implements FieldEnum {
        Address("address"),
        AdminArea("adminArea"),
        Airport("airport"),
        Category("category"),
        Franchise("franchise"),
        Poi("poi");

        private final String mParam;
        private Dictionary(String p) { mParam = p; }

        @Override
        public final String getParam() {
            return mParam;
        }

    }

    /**
     * These are the values for the configList parameter. Their text differs in case from
     * Dictionary for some entries, for example "adminarea" here and "adminArea" there.
     */
    public enum Rank implements FieldEnum {
        Address("address"),
        AdminArea("adminarea"),
        Airport("airport"),
        Category("category"),
        Franchise("franchise"),
        GeoPoi("geopoi"),
        GeoAdminArea("geoadminarea"),
        Poi("poi");

        private final String mParam;
        private Rank(String p) { mParam = p; }

        @Override
        public final String getParam() {
            return mParam;
        }

    }

    /**
     * These are the values for the sort parameter.
     */
    public enum Sort implements FieldEnum {
        Relevance("relevance"),
        Popularity("popularity");

        private final String mParam;
        private Sort(String p) { mParam = p; }

        @Override
        public final String getParam() {
            return mParam;
        }
    }

    /**
     * These are the query parameter names and fixed values used by the constructor and by build.
     */
    private static final String KEY_KEY = "key";
    private static final String TOKEN_KEY = "token";
    private static final String TOKEN_VAL = "1";
    private static final String DEV_ID_KEY = "mobileDeviceID";
    private static final String LIMIT_KEY = "limit";
    private static final String DIC_KEY = "dictionaries";
    private static final String STRATEGY_KEY = "strategy";
    private static final String STRATEGY_VAL = "rankedCollection";
    private static final String RANK_KEY = "configList";
    private static final String SORT_KEY = "sort";

    private static final String QUERY_KEY = "query";
    private static final String GPS_KEY = "gpsLocation";

    private static final String EXTENT_KEY = "boundingBox";
}
