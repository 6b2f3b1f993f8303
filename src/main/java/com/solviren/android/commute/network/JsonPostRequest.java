/*
 * Wraps Volley's JsonObjectRequest so callers can attach their own header and parameter maps
 * through chainable setters. Both constructors pass straight through to the base class.
 */
package com.solviren.android.commute.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class JsonPostRequest extends JsonObjectRequest {

    private Map mHeaders;
    /**
     * Both maps are held by reference: the setters store the caller's map without copying, so
     * later changes to it are seen by the request.
     */
    private Map mParams;

    public JsonPostRequest(int method, String url, JSONObject jsonRequest,
                    Response.Listener<JSONObject> listener,
                    Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public JsonPostRequest(String url, JSONObject jsonRequest,
                           Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map getHeaders() {
        // Returns an empty map until setHeaders is called, replacing the base class's headers.
        return mHeaders != null ? mHeaders : Collections.emptyMap();
    }

    /**
     * Returns null until setParams is called.
     */
    @Override
    protected Map getParams() {
        return mParams;
    }

    /**
     * Returns this so the setters can be chained after construction.
     */
    public JsonPostRequest setHeaders(Map headers) {
        mHeaders = headers;
        return this;
    }

    public JsonPostRequest setParams(Map params) {
        mParams = params;
        return this;
    }
}
