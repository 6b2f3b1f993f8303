/*
 * Holds one provider's service endpoints, tile layers and style, and derives request URLs from
 * them. The Builder requires all nine fields before build succeeds, and the constructor keeps the
 * layer map behind a read-only view. Most getters append a version segment, and sometimes a
 * resource segment, to a base URL through Uri.Builder, returning null when the needed base URL is
 * missing; tile and style lookups are passed on to MapLayer and Style.
 */
package com.solviren.android.vectorsdk.model.mapprovider;

import android.net.Uri;

import com.solviren.android.common.model.AbstractModel;
import com.solviren.android.common.util.ContainerUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MapProviderConfig extends AbstractModel {

    private static final String GEO_CAMPAIGNS_PATH = "campaigns";
    private static final String GEO_CAMPAIGNS_VERSION = "v1";
    private static final String GUIDANCE_VERSION = "v1";
    private static final String REVERSE_GEOCODE_PATH = "reverse";
    private static final String REVERSE_GEOCODE_VERSION = "v1";
    private static final String SEARCH_VERSION = "v2";
    private static final String TRACE_REPORT_PATH = "store";
    private static final String TRACE_REPORT_VERSION = "v1";
    private static final String TRAFFIC_VERSION = "v2";
    private final SslUrlPair mGeoFenceUrl;
    private final SslUrlPair mGuidanceUrl;
    private final Map mMapLayers;
    private final MapProvider mMapProvider;
    private final SslUrlPair mReverseGeocodeUrl;
    private final SslUrlPair mSearchAheadUrl;
    private final SslUrlPair mSearchUrl;
    private final Style mStyle;
    private final SslUrlPair mTrafficUrl;

    private MapProviderConfig(Builder builder) {
        mMapProvider = builder.mMapProvider;
        mGuidanceUrl = builder.mGuidanceUrl;
        mReverseGeocodeUrl = builder.mReverseGeocodeUrl;
        mSearchAheadUrl = builder.mSearchAheadUrl;
        mMapLayers = Collections.unmodifiableMap(builder.mMapLayers);
        mGeoFenceUrl = builder.mGeoFenceUrl;
        mTrafficUrl = builder.mTrafficUrl;
        mStyle = builder.mStyle;
        mSearchUrl = builder.mSearchUrl;
    }

    /**
     * Uses the SSL URL of the geofence pair; getTraceReportUrl shares that base and differs only
     * in the last segment.
     */
    private String buildGeoCampaignsSslUrl() {
        return buildVersionUrl(mGeoFenceUrl.getSslUrl(), "v1").appendPath("campaigns").toString();
    }

    /**
     * Unlike the geofence URLs, this uses the plain URL of its pair.
     */
    private String buildReverseGeocodeUrl() {
        return buildVersionUrl(mReverseGeocodeUrl.getUrl(), "v1").appendPath("reverse").toString();
    }

    private String buildTraceReportSslUrl() {
        return buildVersionUrl(mGeoFenceUrl.getSslUrl(), "v1").appendPath("store").toString();
    }

    private Uri.Builder buildVersionUrl(String url, String version) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(url);
        builder.appendPath(version);
        return builder;
    }

    /**
     * Uses the pair's plain URL and yields null when it is absent, so the guidance, search and
     * traffic getters return null in that case.
     */
    private String buildVersionUrl(SslUrlPair sslUrlPair, String version) {
        String url = sslUrlPair.getUrl();
        if (url == null) {
            return null;
        }
        return buildVersionUrl(url, version).toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns null when the geofence pair has no SSL URL; otherwise gives that base plus
     * /v1/campaigns.
     */
    public String getGeoCampaignsUrl() {
        if (mGeoFenceUrl.getSslUrl() == null) {
            return null;
        }
        return buildGeoCampaignsSslUrl();
    }

    public String getGuidanceUrl() {
        return buildVersionUrl(mGuidanceUrl, "v1");
    }

    public MapProvider getMapProvider() {
        return mMapProvider;
    }

    /**
     * Same null rule as getGeoCampaignsUrl, but based on the plain URL and ending in /v1/reverse.
     */
    public String getReverseGeocodeUrl() {
        if (mReverseGeocodeUrl.getUrl() == null) {
            return null;
        }
        return buildReverseGeocodeUrl();
    }

    /**
     * Returned as stored, with no version segment appended.
     */
    public String getSearchAheadUrl() {
        return mSearchAheadUrl.getUrl();
    }

    public String getSearchUrl() {
        return buildVersionUrl(mSearchUrl, "v2");
    }

    /**
     * Delegates to Style, which returns null for a type with no configured name.
     */
    public String getStyleResourceName(StyleType style) {
        return mStyle.getStyleName(style);
    }

    public String getStyleUrl() {
        return mStyle.getStyleUrl();
    }

    /**
     * Layers are keyed by TileType name, such as "vmap"; a type with no layer gives null rather
     * than an exception.
     */
    public String getTileUrl(TileType mapType, int x, int y, int z) {
        if (mMapLayers.containsKey(mapType.getName())) {
            return ((MapLayer) mMapLayers.get(mapType.getName())).getTileUrl(x, y, z);
        }
        return null;
    }

    /**
     * Shares the geofence SSL base with geo campaigns but ends in /v1/store.
     */
    public String getTraceReportUrl() {
        if (mGeoFenceUrl.getSslUrl() == null) {
            return null;
        }
        return buildTraceReportSslUrl();
    }

    public String getTrafficUrl() {
        return buildVersionUrl(this.mTrafficUrl, "v2");
    }

    public static class Builder {
        private SslUrlPair mGeoFenceUrl;
        private SslUrlPair mGuidanceUrl;
        private Map mMapLayers;
        private MapProvider mMapProvider;
        private SslUrlPair mReverseGeocodeUrl;
        private SslUrlPair mSearchAheadUrl;
        private SslUrlPair mSearchUrl;
        private Style mStyle;
        private SslUrlPair mTrafficUrl;

        private void validate() {
            if (isInvalid()) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Throws IllegalArgumentException without a message when isInvalid reports a missing
         * field.
         */
        public MapProviderConfig build() {
            validate();
            return new MapProviderConfig(this);
        }

        public Builder geoFenceUrl(SslUrlPair geoFenceUrl) {
            mGeoFenceUrl = geoFenceUrl;
            return this;
        }

        public Builder guidanceUrl(SslUrlPair guidanceUrl) {
            mGuidanceUrl = guidanceUrl;
            return this;
        }

        /**
         * Relies on ContainerUtil.containsNull over all nine fields, so every setter must be given
         * a non-null value before build.
         */
        public boolean isInvalid() {
            return ContainerUtil.containsNull(mMapProvider, mGuidanceUrl, mReverseGeocodeUrl, mSearchAheadUrl, mMapLayers, mGeoFenceUrl, mTrafficUrl, mStyle, mSearchUrl);
        }

        /**
         * Copies the given map, so later changes by the caller do not reach the built config; a
         * null argument fails here with a NullPointerException from HashMap.
         */
        public Builder mapLayers(Map mapLayers) {
            mMapLayers = new HashMap(mapLayers);
            return this;
        }

        public Builder mapProvider(MapProvider mapProvider) {
            mMapProvider = mapProvider;
            return this;
        }

        public Builder reverseGeocodeUrl(SslUrlPair reverseGeocodeUrl) {
            mReverseGeocodeUrl = reverseGeocodeUrl;
            return this;
        }

        public Builder searchAheadUrl(SslUrlPair searchAheadUrl) {
            mSearchAheadUrl = searchAheadUrl;
            return this;
        }

        public Builder searchUrl(SslUrlPair searchUrl) {
            mSearchUrl = searchUrl;
            return this;
        }

        public Builder style(Style style) {
            mStyle = style;
            return this;
        }

        public Builder trafficUrl(SslUrlPair trafficUrl) {
            mTrafficUrl = trafficUrl;
            return this;
        }
    }
}
