package com.solviren.android.common.search.details;

import android.net.Uri;

public class PlaceServiceUrlBuilder {

    private static final String[] CLIENT_PARAM = {"client", "ace"};

    private Uri mUri;

    /**
     * Class used to construct the local search details URL.
     * @param baseUrl Base endpoint.
     * @param query Query.
     */
    public PlaceServiceUrlBuilder(String baseUrl, String query) {
        // baseUrl and query are used as already encoded and are not escaped; only client=ace is
        // encoded. Base "b" and query "q" give "b/q?client=ace".
        mUri = new Uri.Builder()
                .encodedPath(baseUrl)
                .appendEncodedPath(query)
                .appendQueryParameter(CLIENT_PARAM[0], CLIENT_PARAM[1]).build();
    }
    @Override
    public String toString() {
        return mUri.toString();
    }
}
