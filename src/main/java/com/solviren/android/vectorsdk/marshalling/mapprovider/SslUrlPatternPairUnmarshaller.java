/*
 * Reads the urlpattern and sslurlpattern keys of a JSON object into an SslUrlPatternPair;
 * MapLayerUnmarshaller and StyleUnmarshaller pass their own object here, so these keys sit beside
 * their other fields.
 */
package com.solviren.android.vectorsdk.marshalling.mapprovider;

import com.solviren.android.common.marshalling.JsonObjectUnmarshaller;
import com.solviren.android.vectorsdk.model.mapprovider.SslUrlPatternPair;

import org.json.JSONObject;

public class SslUrlPatternPairUnmarshaller extends JsonObjectUnmarshaller<SslUrlPatternPair> {

    private static final SslUrlPatternPairUnmarshaller INSTANCE = new SslUrlPatternPairUnmarshaller();

    // inner fields of json object
    private static final String FIELD_URL_PATTERN = "urlpattern";
    private static final String FIELD_SSL_URL_PATTERN = "sslurlpattern";

    private SslUrlPatternPairUnmarshaller() {
        // private constructor to hide the implicit public one
    }

    public static SslUrlPatternPairUnmarshaller getInstance() {
        return INSTANCE;
    }

    @Override
    public SslUrlPatternPair doUnmarshal(JSONObject input) {
        // A missing key gives null for that half of the pair instead of an exception, so an object
        // with neither key still produces a pair of two nulls.
        return new SslUrlPatternPair(input.optString(FIELD_URL_PATTERN, null),
                                     input.optString(FIELD_SSL_URL_PATTERN, null));
    }
}
