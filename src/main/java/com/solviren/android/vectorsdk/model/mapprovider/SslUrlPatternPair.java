/*
 * Both patterns are final and set once, in the constructor, with no check for null or on their
 * form.
 */
package com.solviren.android.vectorsdk.model.mapprovider;

/**
 * A plain and an SSL URL pattern from the map provider config (map layers, style).
 */
public class SslUrlPatternPair {

    private final String mUrlPattern;
    private final String mSslUrlPattern;

    public SslUrlPatternPair(String urlPattern, String sslUrlPattern) {
        mUrlPattern = urlPattern;
        mSslUrlPattern = sslUrlPattern;
    }

    public String getUrlPattern() {
        return mUrlPattern;
    }
}
