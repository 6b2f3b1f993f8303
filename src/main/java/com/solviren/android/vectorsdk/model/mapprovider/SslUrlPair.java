/*
 * Immutable: both fields are final and set only by the constructor, with no check on their form.
 */
package com.solviren.android.vectorsdk.model.mapprovider;

/**
 * A service's plain and SSL URLs from the map provider config; either may be null.
 */
public class SslUrlPair {

    private final String mUrl;
    private final String mSslUrl;

    public SslUrlPair(String url, String sslUrl) {
        mUrl = url;
        mSslUrl = sslUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getSslUrl() {
        return mSslUrl;
    }
}
