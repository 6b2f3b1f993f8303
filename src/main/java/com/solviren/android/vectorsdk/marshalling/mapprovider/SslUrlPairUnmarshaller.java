/*
 * Reads a plain URL and an SSL URL from the url and sslurl keys of one JSON object into an
 * SslUrlPair.
 */
package com.solviren.android.vectorsdk.marshalling.mapprovider;

import com.solviren.android.common.marshalling.JsonObjectUnmarshaller;
import com.solviren.android.vectorsdk.model.mapprovider.SslUrlPair;

import org.json.JSONObject;

public class SslUrlPairUnmarshaller extends JsonObjectUnmarshaller<SslUrlPair> {

    private static final SslUrlPairUnmarshaller INSTANCE = new SslUrlPairUnmarshaller();

    // inner fields of json object
    private static final String FIELD_URL = "url";
    private static final String FIELD_SSL_URL = "sslurl";

    private SslUrlPairUnmarshaller() {
        // private constructor to hide the implicit public one
    }

    public static SslUrlPairUnmarshaller getInstance() {
        return INSTANCE;
    }

    @Override
    public SslUrlPair doUnmarshal(JSONObject input) {
        // Uses optString with a null fallback, so a missing key yields null rather than an
        // exception, which is why this method declares none.
        return new SslUrlPair(input.optString(FIELD_URL, null), input.optString(FIELD_SSL_URL, null));
    }
}
