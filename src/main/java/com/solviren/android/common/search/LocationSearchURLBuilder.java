package com.solviren.android.common.search;

import com.solviren.android.common.model.LatLng;

/**
 * Holds location-search parameters. toString appends each set parameter as &name=value after the
 * base builder's string. Null values and the -1 sentinels are left out.
 */
public class LocationSearchURLBuilder extends SearchURLBuilder {

    private String streetAddress;
    private String city;
    private String state;
    private String postalCode;
    private String country;
    private String center;
    private String geoCodeQuality;
    private String clip;
    /**
     * -1 means unset. toString sends radius only when it is >= 0, so a radius of 0 is still sent.
     */
    int radius = -1;
    private int hits = 10;
    private String filter;
    Boolean disableSmartQuery;
    LatLng mapSearchAreaGeoPoint;
    /**
     * -1 means unset. Zoom, screen width and screen height must all differ from -1, and the geo
     * point must be non-null, before the mapSearchArea group is sent.
     */
    int mapSearchAreaZoomLevel = -1;
    int mapSearchAreaScreenWidth = -1;
    int mapSearchAreaScreenHeight = -1;
    /**
     * Padding is never checked against -1. The constructor sets it to 0, so it is sent as 0 unless
     * changed.
     */
    int mapSearchAreaPaddingWidth = -1;
    int mapSearchAreaPaddingHeight = -1;
    private String mapSearchArea;
    private String shapePoints;
    private String shapePointDeltas;
    private SortTypes sortBy;

    // these Boolean Parameters all default to true if null.
    Boolean searchOnGeodiff;
    /** defaults to true if null/not set */
    Boolean searchOnGeoambiguities;
    /** defaults to true if null/not set */
    Boolean useMapTP;
    private String summaryHits;
    private String viewbox;
    /**
     * -1 means unset. The constructor sets it to 1, so maxPermutations=1 is sent by default.
     */
    int maxPermutations = -1;

    protected static String EQUALS = "=";
    protected static String AMP = "&";

    public enum SortTypes {
        /**
         * The lowercase string is what goes on the wire as sortby, not the constant name.
         */
        RELEVANCE("relevance"), DISTANCE("distance"), ALPHA("alpha"), PRICE("price");

        private final String value;

        private SortTypes(String value) {
            this.value = value;
        }

        private String value() {
            return this.value;
        }
    }

    /**
     * Constructor with Values != null.
     * @param appId
     * @param consoleKey
     * @param baseUrl
     * @param format
     * @param query
     * @param maxResults
     */
    public LocationSearchURLBuilder(String appId, String consoleKey, String baseUrl, String format, String query,
                                    String maxResults) {
        super(baseUrl, consoleKey, appId, format, query, maxResults);
        setSearchType(SearchTypes.LOCATION);

        // Each default matches what toString leaves out. disableSmartQuery is sent only when TRUE.
        // The three search flags are sent only when FALSE, so null and true give the same output.
        disableSmartQuery = false;
        // sortby=relevance is therefore sent on every request unless setSortby(null) is called.
        this.sortBy = SortTypes.RELEVANCE;
        searchOnGeodiff = true;
        searchOnGeoambiguities = true;
        useMapTP = true;
        mapSearchAreaPaddingWidth = 0;
        mapSearchAreaPaddingHeight = 0;
        maxPermutations = 1;

    }

    /**
     * @return The Center String parameter or null
     */
    public String getCenter() {
        return center;
    }

    /**
     * @return The city String parameter or null
     */
    public String getCity() {
        return city;
    }

    /**
     * @return The clip String parameter or null
     */
    public String getClip() {
        return clip;
    }

    /**
     * @return The country String parameter or null
     */
    public String getCountry() {
        return country;
    }

    /**
     * @return The disableSmartQuery Boolean parameter or null
     */
    public Boolean getDisableSmartQuery() {
        return disableSmartQuery;
    }

    @Override
    public String getFilter() {
        return filter;
    }

    /**
     * @return The geoCodeQuality String parameter or null
     */
    public String getGeoCodeQuality() {
        return geoCodeQuality;
    }

    /**
     * Returns the hits int parameter. If this is not explicitly set when building the request object,
     * the default value is 10.
     * @return The hits int parameter or default of 10
     */
    public int getHits() {
        return hits;
    }

    /**
     * @return The mapSearchArea String parameter or null
     */
    public String getMapSearchArea() {
        return mapSearchArea;
    }

    /**
     * @return The mapSearchAreaGeoPoint LatLng parameter or null
     */
    public LatLng getMapSearchAreaGeoPoint() {
        return mapSearchAreaGeoPoint;
    }

    /**
     * @return The mapSearchAreaPaddingHeight int parameter
     */
    public int getMapSearchAreaPaddingHeight() {
        return mapSearchAreaPaddingHeight;
    }

    /**
     * @return The mapSearchAreaPaddingWidth int parameter
     */
    public int getMapSearchAreaPaddingWidth() {
        return mapSearchAreaPaddingWidth;
    }

    /**
     * @return The mapSearchAreaScreenHeight int parameter
     */
    public int getMapSearchAreaScreenHeight() {
        return mapSearchAreaScreenHeight;
    }

    /**
     * @return The mapSearchAreaScreenWidth int parameter
     */
    public int getMapSearchAreaScreenWidth() {
        return mapSearchAreaScreenWidth;
    }

    /**
     * @return The mapSearchAreaZoomLevel int parameter
     */
    public int getMapSearchAreaZoomLevel() {
        return mapSearchAreaZoomLevel;
    }

    /**
     * @return The maxPermutations int parameter
     */
    public int getMaxPermutations() {
        return maxPermutations;
    }

    /**
     * @return The postalCode String parameter or null
     */
    public String getPostalCode() {
        return postalCode;
    }

    /**
     * @return The radius int parameter
     */
    public int getRadius() {
        return radius;
    }

    /**
     * @return The searchOnGeoambiguities Boolean parameter or null
     */
    public Boolean getSearchOnGeoambiguities() {
        return searchOnGeoambiguities;
    }

    /**
     * @return The searchOnGeodiff Boolean parameter or null
     */
    public Boolean getSearchOnGeodiff() {
        return searchOnGeodiff;
    }

    /**
     * @return The shapePointDeltas String parameter or null
     */
    public String getShapePointDeltas() {
        return shapePointDeltas;
    }

    /**
     * @return The shapePoints String parameter or null
     */
    public String getShapePoints() {
        return shapePoints;
    }

    /**
     * @return The sortBy SortTypes parameter or null
     */
    public SortTypes getSortBy() {
        return sortBy;
    }

    /**
     * @return The state String parameter or null
     */
    public String getState() {
        return state;
    }

    /**
     * @return The streetAddress String parameter or null
     */
    public String getStreetAddress() {
        return streetAddress;
    }

    public String getSummaryHits() {
        return summaryHits;
    }

    /**
     * @return The useMapTP Boolean parameter or null
     */
    public Boolean getUseMapTP() {
        return useMapTP;
    }

    public String getViewbox() {
        return viewbox;
    }

    /**
     * @param center String parameter to set, or null
     */
    public void setCenter(String center) {
        this.center = center;
    }

    /**
     * @param city String city parameter to set, or null
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @param clip String clip parameter to set, or null
     */
    public void setClip(String clip) {
        this.clip = clip;
    }

    /**
     * @param country String country parameter to set, or null
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * @param disableSmartQuery Boolean disableSmartQuery parameter to set, or null
     */
    public void setDisableSmartQuery(Boolean disableSmartQuery) {
        this.disableSmartQuery = disableSmartQuery;
    }

    @Override
    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * @param geoCodeQuality String geoCodeQuality parameter to set, or null
     */
    public void setGeoCodeQuality(String geoCodeQuality) {
        this.geoCodeQuality = geoCodeQuality;
    }

    /**
     * @param hits int hits parameter to set
     */
    public void setHits(int hits) {
        this.hits = hits;
    }

    /**
     * @param mapSearchArea String mapSearchArea parameter to set, or null
     */
    public void setMapSearchArea(String mapSearchArea) {
        this.mapSearchArea = mapSearchArea;
    }

    /**
     * @param mapSearchAreaGeoPoint LatLng mapSearchAreaGeoPoint parameter to set, or null
     */
    public void setMapSearchAreaGeoPoint(LatLng mapSearchAreaGeoPoint) {
        this.mapSearchAreaGeoPoint = mapSearchAreaGeoPoint;
    }

    /**
     * @param mapSearchAreaPaddingHeight int mapSearchAreaPaddingHeight parameter to set
     */
    public void setMapSearchAreaPaddingHeight(int mapSearchAreaPaddingHeight) {
        this.mapSearchAreaPaddingHeight = mapSearchAreaPaddingHeight;
    }

    /**
     * @param mapSearchAreaPaddingWidth int mapSearchAreaPaddingWidth parameter to set
     */
    public void setMapSearchAreaPaddingWidth(int mapSearchAreaPaddingWidth) {
        this.mapSearchAreaPaddingWidth = mapSearchAreaPaddingWidth;
    }

    /**
     * @param mapSearchAreaScreenHeight int mapSearchAreaScreenHeight parameter to set
     */
    public void setMapSearchAreaScreenHeight(int mapSearchAreaScreenHeight) {
        this.mapSearchAreaScreenHeight = mapSearchAreaScreenHeight;
    }

    /**
     * @param mapSearchAreaScreenWidth int mapSearchAreaScreenWidth parameter to set
     */
    public void setMapSearchAreaScreenWidth(int mapSearchAreaScreenWidth) {
        this.mapSearchAreaScreenWidth = mapSearchAreaScreenWidth;
    }

    /**
     * @param mapSearchAreaZoomLevel int mapSearchAreaZoomLevel parameter to set
     */
    public void setMapSearchAreaZoomLevel(int mapSearchAreaZoomLevel) {
        this.mapSearchAreaZoomLevel = mapSearchAreaZoomLevel;
    }

    /**
     * @param maxPermutations int maxPermutations parameter to set
     */
    public void setMaxPermutations(int maxPermutations) {
        this.maxPermutations = maxPermutations;
    }

    /**
     * @param postalCode String postalCode parameter to set, or null
     */
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * @param radius int radius parameter to set
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * @param searchOnGeoambiguities Boolean searchOnGeoambiguities parameter to set, or null
     */
    public void setSearchOnGeoambiguities(Boolean searchOnGeoambiguities) {
        this.searchOnGeoambiguities = searchOnGeoambiguities;
    }

    /**
     * @param searchOnGeodiff Boolean searchOnGeodiff parameter to set, or null
     */
    public void setSearchOnGeodiff(Boolean searchOnGeodiff) {
        this.searchOnGeodiff = searchOnGeodiff;
    }

    /**
     * @param shapePointDeltas String shapePointDeltas parameter to set, or null
     */
    public void setShapePointDeltas(String shapePointDeltas) {
        this.shapePointDeltas = shapePointDeltas;
    }

    /**
     * @param shapePoints String shapePoints parameter to set, or null
     */
    public void setShapePoints(String shapePoints) {
        this.shapePoints = shapePoints;
    }

    /**
     * @param sortBy SortTypes sortBy parameter to set, or null
     */
    public void setSortby(SortTypes sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * @param state String state parameter to set, or null
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * @param streetAddress String streetAddress parameter to set, or null
     */
    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setSummaryHits(String summaryHits) {
        this.summaryHits = summaryHits;
    }

    /**
     * @param useMapTP Boolean useMapTP parameter to set, or null
     */
    public void setUseMapTP(Boolean useMapTP) {
        this.useMapTP = useMapTP;
    }

    public void setViewbox(String viewbox) {
        this.viewbox = viewbox;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());

        // Values are appended exactly as given, with no URL encoding.
        if (streetAddress != null) {
            builder.append(AMP + "streetAddress" + EQUALS + streetAddress);
        }
        if (city != null) {
            builder.append(AMP + "city" + EQUALS + city);
        }
        if (state != null) {
            builder.append(AMP + "state" + EQUALS + state);
        }
        if (postalCode != null) {
            builder.append(AMP + "postalCode" + EQUALS + postalCode);
        }
        if (country != null) {
            builder.append(AMP + "country" + EQUALS + country);
        }
        if (center != null) {
            builder.append(AMP + "center" + EQUALS + center);
        }
        if (geoCodeQuality != null) {
            builder.append(AMP + "geoCodeQuality" + EQUALS + geoCodeQuality);
        }
        if (clip != null) {
            builder.append(AMP + "clip" + EQUALS + clip);
        }
        if (radius >= 0) {
            builder.append(AMP + "radius" + EQUALS + radius);
        }
        if (sortBy != null) {
            // Uses the enum's wire string, so DISTANCE produces sortby=distance.
            builder.append(AMP + "sortby" + EQUALS + this.sortBy.value());
        }
        if (filter != null) {
            builder.append(AMP + "filter" + EQUALS + filter);
        }
        // Only an explicit TRUE is sent. Null and false both leave the parameter out.
        if (Boolean.TRUE.equals(disableSmartQuery)) {
            builder.append(AMP + "disableSmartQuery" + EQUALS + "true");
        }
        // hits is always sent, with 10 when it was never set.
        builder.append("&hits=" + hits);

        // Check for parameter groups
        if (mapSearchAreaGeoPoint != null && mapSearchAreaZoomLevel != -1 && mapSearchAreaScreenHeight != -1
                && mapSearchAreaScreenWidth != -1) {
            StringBuilder mapParamBuilder = new StringBuilder();
            mapParamBuilder.append("(").append(mapSearchAreaGeoPoint.lat).append(",")
                    .append(mapSearchAreaGeoPoint.lng).append(",").append(mapSearchAreaZoomLevel).append(",")
                    .append(mapSearchAreaScreenWidth).append(",").append(mapSearchAreaScreenHeight).append(",")
                    .append(mapSearchAreaPaddingWidth).append(",").append(mapSearchAreaPaddingHeight).append(")");
            builder.append(AMP + "mapSearchArea" + EQUALS + mapParamBuilder.toString());

        }

        if (shapePoints != null) {
            builder.append(AMP + "shapePoints" + EQUALS + shapePoints);
        }
        if (shapePointDeltas != null) {
            builder.append(AMP + "shapePointDeltas" + EQUALS + shapePointDeltas);
        }

        // Use default values in case Boolean is not set
        if (Boolean.FALSE.equals(searchOnGeodiff)) {
            builder.append(AMP + "searchOnGeodiff" + EQUALS + "false");
        }
        if (Boolean.FALSE.equals(searchOnGeoambiguities)) {
            builder.append(AMP + "searchOnGeoambiguities" + EQUALS + "false");
        }
        if (Boolean.FALSE.equals(useMapTP)) {
            builder.append(AMP + "useMapTP" + EQUALS + "false");
        }

        // With the constructor default of 1, this check passes unless the value is set back to -1.
        if (maxPermutations != -1) {
            builder.append(AMP + "maxPermutations" + EQUALS + maxPermutations);
        }

        // Special Params to make compatible with actual given API here.
        if (mapSearchArea != null) {

            // The mapSearchArea string is sent as boundingbox, wrapped in parentheses, not under
            // its own name. "a,b,c,d" becomes &boundingbox=(a,b,c,d). It can appear alongside the
            // computed mapSearchArea group.
            builder.append("&boundingbox=(").append(mapSearchArea).append(")");
        }
        return builder.toString();
    }

    @Override
    public String toString(String query) {
        // The query is stored on the builder, so later calls to toString() keep using it.
        super.setQuery(query);
        return this.toString();
    }
}
