/*
 * Builds the search-ahead request URL by appending query parameters to a base URL. The key and
 * device id are fixed at construction, while the query text, an optional position and optional
 * bounds vary with each create call.
 */
package com.solviren.android.common.search;

import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.model.LatLngExtent;
import com.solviren.android.common.util.URLUtil;

public class SearchAheadURLBuilder {

    private static final int RESULT_LIMIT = 10;

    private String baseUrl;
    private String key;
    private String deviceId;

    public SearchAheadURLBuilder(String baseUrl, String key, String deviceId) {
        this.baseUrl = baseUrl;
        this.key = key;
        this.deviceId = deviceId;
    }

    public String create(String query,
                         LatLng location,
                         LatLngExtent bounds) {
        // query must be non-null, because it is encoded and its length is sent as token; for
        // example, "pizz" gives token=4. Only the query and the comma separators pass through
        // URLUtil.encode, while key and deviceId are appended as given.
        StringBuilder b = new StringBuilder(baseUrl);
        b.append("?query=" + URLUtil.encode(query))
                .append("&strategy=rankedCollection&key=")
                .append(key)
                .append("&mobileDeviceID=")
                .append(deviceId)
                .append("&limit=")
                .append(RESULT_LIMIT)
                .append("&token=")
                .append(query.length());

        if (location != null) {
            // Position is lat then lng joined by an encoded comma; for example, 39.7 and -105.0
            // give gpsLocation=39.7, the encoded comma, then -105.0.
            b.append("&gpsLocation=")
                    .append(location.lat)
                    .append(URLUtil.encode(","))
                    .append(location.lng);
        }

        if (bounds != null) {
            // Corners are sent as maxLat, minLng, minLat, maxLng: the north-west corner, then the
            // south-east corner.
            b.append("&boundingBox=")
                    .append(bounds.getMaxLat())
                    .append(URLUtil.encode(","))
                    .append(bounds.getMinLng())
                    .append(URLUtil.encode(","))
                    .append(bounds.getMinLat())
                    .append(URLUtil.encode(","))
                    .append(bounds.getMaxLng());
        }
        return b.toString();
    }
}
