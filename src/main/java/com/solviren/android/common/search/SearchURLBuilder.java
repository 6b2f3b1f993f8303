/*
 * Builds a GET URL for a search request from settings kept in mutable fields. The constructor
 * fixes the endpoint, credentials, device and version data and fills in defaults, and setters
 * change the rest. toString reads the fields when it is called and assembles the path and query
 * string from them. The search type picks the path segment under the base URL, and the output
 * format becomes a parameter. Only the query and the device id are URL-encoded; every other value
 * is appended as given, so it must already be valid in a URL.
 */
package com.solviren.android.common.search;

import com.solviren.android.common.model.Location;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class SearchURLBuilder {
    /**
     * Each constant's lowercase string becomes the path segment right after the base URL, e.g.
     * DETAILS yields baseUrl + "/details".
     */
    public enum SearchTypes {
        DETAILS("details"),
        LOCATION("location"),
        MAP("map"),
        CORRIDOR("corridor");

        private final String value;

        SearchTypes(String v) {
            value = v;
        }

        private String value() {
            return value;
        }
    }

    /**
     * The chosen constant's string is sent as the outFormat parameter value, e.g. outFormat=json.
     */
    enum InputOutputFormats {
        JSON("json"),
        XML("xml");

        private final String value;

        InputOutputFormats(String v) {
            value = v;

        }

        private String value() {
            return value;
        }
    }

    protected static final String LOG_TAG = "mq.common.search";

    /**
     * Separator pieces that toString uses to join the path and the name=value pairs.
     */
    protected static String QUESTION_MARK = "?";

    protected static String EQUALS = "=";

    protected static String AMP = "&";

    protected static String SLASH = "/";

    protected String baseUrl;

    protected String clientID;

    protected Location currentLocation;

    protected String deviceId;

    protected String key;

    protected String appVersion;

    protected String searchFields;

    /**
     * JSON by default; setting it to null drops the outFormat parameter entirely.
     */
    protected InputOutputFormats outFormat = InputOutputFormats.JSON;


    /**
     * Has no default, and toString dereferences it, so setSearchType must be called before a URL
     * is built.
     */
    protected SearchTypes searchType;

    int offset;

    int numberOfHits;

    Boolean debug;

    int timeout = -1;

    private String gasType, query, filter, profile;

    private boolean isNominatim = false;

    public String getClientID() {
        return clientID;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public Boolean getDebug() {
        return debug;
    }

    public String getFilter() {
        return filter;
    }

    public String getGasType() {
        return gasType;
    }

    public String getKey() {
        return key;
    }

    public int getNumberOfHits() {
        return numberOfHits;
    }

    public int getOffset() {
        return offset;
    }

    public InputOutputFormats getOutFormat() {
        return outFormat;
    }

    public String getProfile() {
        return profile;
    }

    public String getQuery() {
        return query;
    }

    /**
     * toString tests it as a plain boolean, so it must be non-null when a URL is built. The
     * constructor default of true adds retainP1s=true, and false adds nothing.
     */
    private Boolean retainP1s;

    public Boolean getRetainP1s() {
        return retainP1s;
    }

    public String getSearchFields() {
        return searchFields;
    }

    public SearchTypes getSearchType() {
        return searchType;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isNominatim() {
        return isNominatim;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    public void setDebug(Boolean debug) {
        this.debug = debug;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setGasType(String gasType) {
        this.gasType = gasType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNominatim(boolean isNominatim) {
        this.isNominatim = isNominatim;
    }

    public void setNumberOfHits(int numberOfHits) {
        this.numberOfHits = numberOfHits;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOutFormat(InputOutputFormats outFormat) {
        this.outFormat = outFormat;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setRetainP1s(Boolean retainP1s) {
        this.retainP1s = retainP1s;
    }

    public void setSearchFields(String searchFields) {
        this.searchFields = searchFields;
    }

    public void setSearchType(SearchTypes searchType) {
        this.searchType = searchType;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    private String source;

    /**
     * deviceId is encoded later and sent as both mobiledeviceid and sessionId. Defaults set here
     * are 10 hits, offset 0, debug off, the android-search profile, retainP1s on and a fixed
     * comma-separated searchFields list.
     */
    public SearchURLBuilder(String baseUrl, String key, String clientID, String deviceId, String appVersion, String source) {
        super();
        this.baseUrl = baseUrl;
        this.clientID = clientID;
        this.key = key;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.numberOfHits = 10;
        this.offset = 0;
        this.debug = false;
        this.searchFields = "id,phone,distance,GeoAddress,LatLng,Lng,Lat,Street,PostalCode,AdminArea5," +
                "ResultCode,AdminArea3,AdminArea1,website,name,score,extended,averageRating," +
                "reservationUrl,numberOfRatings,opisGasPrices,sources";
        this.profile = "android-search";
        this.retainP1s = true;
        this.source = source;
    }

    @Override
    public String toString() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl);
        urlBuilder.append(SLASH);
        urlBuilder.append(this.searchType.value());
        // clientId is always the first parameter, so every later pair starts with an ampersand. A
        // null clientID is appended as the text null.
        urlBuilder.append(QUESTION_MARK).append("clientId").append(EQUALS).append(clientID);


        if (outFormat != null) {
            urlBuilder.append(AMP).append("outFormat").append(EQUALS);
            urlBuilder.append(this.outFormat.value());
        }
        // Encoding turns "pizza & wings" into pizza+%26+wings, so spaces and ampersands typed by a
        // user cannot split the query string.
        if (query != null) {
            try {
                urlBuilder.append(AMP).append("query").append(EQUALS)
                        .append(URLEncoder.encode(query, "UTF8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (searchFields != null) {
            urlBuilder.append(AMP).append("searchFields").append(EQUALS).append(searchFields);
        }
        if (profile != null) {
            urlBuilder.append(AMP).append("profile").append(EQUALS).append(profile);
        } 
        if (retainP1s) {
            urlBuilder.append(AMP).append("retainP1s").append(EQUALS).append("true");
        }
        // The location is packed into one parenthesized value in the order lat, lng, accuracy,
        // elevation, bearing, and its parentheses and commas are not encoded.
        if (currentLocation != null) {
            urlBuilder.append("&currentLocation=(").append(currentLocation.lat).append(",").append(currentLocation.lng).append(",")
                    .append(currentLocation.accuracy).append(",").append(currentLocation.elevation).append(",").append(currentLocation.bearing).append(")");
        }

        // Adds a fixed searchEngine parameter only when the flag was set through setNominatim.
        if (this.isNominatim())
            urlBuilder.append("&searchEngine=NOMINATIM");

        if (this.filter != null)
            urlBuilder.append(AMP).append("filter").append(EQUALS).append(filter);

        if (this.gasType != null)
            urlBuilder.append(AMP).append("gasprice").append(EQUALS).append(gasType);

        // The same encoded device id fills both mobiledeviceid and sessionId.
        try {
            urlBuilder.append(AMP).append("mobiledeviceid").append(EQUALS)
                    .append(URLEncoder.encode(deviceId, "UTF8"));
            urlBuilder.append(AMP).append("sessionId").append(EQUALS)
                    .append(URLEncoder.encode(deviceId, "UTF8"));
        } catch (UnsupportedEncodingException e) {
        }
        if (appVersion != null) {
            urlBuilder.append(AMP).append("appversion").append(EQUALS).append(appVersion);
        }

        if (source != null){
            urlBuilder.append(AMP).append("sourcePage").append(EQUALS).append(source);
        }
        return urlBuilder.toString();
    }

    /**
     * Stores the query through setQuery before building, so the query stays set for any later
     * toString() call on this builder.
     */
    public String toString(String query) {
        setQuery(query);
        return toString();
    }

}
