package com.solviren.android.common.geocode;

import android.net.Uri;

import com.solviren.android.common.json.AddressListJsonReader;
import com.solviren.android.common.network.NetworkHandler;
import com.solviren.android.common.network.NetworkRequest;
import com.solviren.android.common.util.HttpUtil;

/**
 * The geocode task handles the process of retrieving geocode information from a provided URL. For
 * a reverse Geocode, this would accept a URL, format the lat/long of the input point, and construct
 * a NetworkRequest.
 * 
 * @see GeocodeHandler
 */
public class GeocodeTask extends NetworkRequest {

    private static final String LOG_TAG = "mq.common.geocode.GeocodeTask";

    private static final String INPUT_FORMAT = "kvp";

    private static final String OUTPUT_FORMAT = "json";

    /**
     * The final request URL. The reverse constructor builds it from service, key and "lat,lon".
     * The key is added unencoded through encodedQuery, which replaces any query already in
     * service, and the other parameters are encoded.
     */
    private String requestURL;

    private GeocodeHandler handler;

    /**
     * 
     * @param url [String] to Geocode service
     * @param handler [GeocodeHandler] implementation
     */
    public GeocodeTask(String url, GeocodeHandler handler) {
        this.requestURL = url;
        this.handler = handler;
    }

    /**
     * Reverse geocoding task - creates URL
     * 
     * @param service [String]
     * @param key [String]
     * @param lat [double]
     * @param lon [double]
     * @param handler [GeocodeHandler] implementation
     */
    public GeocodeTask(String service, String key, double lat, double lon, GeocodeHandler handler) {
        // build a Uri.Builder from the url string
        Uri.Builder uriBuilder = Uri.parse(service).buildUpon();
        // add params
        uriBuilder.encodedQuery("key=" + key).appendQueryParameter("inFormat", INPUT_FORMAT)
                .appendQueryParameter("outFormat", OUTPUT_FORMAT)
                .appendQueryParameter("location", lat + "," + lon);
        // build to uri and save the string representation
        this.requestURL = uriBuilder.build().toString();
        // save handler
        this.handler = handler;
    }

    @Override
    public GeocodeTask clone() {
        // Copies the stored URL and handler, so a clone of a reverse task reuses the built URL
        // instead of rebuilding it.
        return new GeocodeTask(requestURL, handler);
    }

    /**
     * Method that initiates the Geocode request
     * 
     * @return [GeocodeResponse]
     */
    protected GeocodeResponse networkCall() {
        GeocodeResponse result = null;
        String msg = "Sending Geocode URL: " + requestURL;

        // Any failure, in the request or in parsing, yields null rather than a partly filled
        // response.
        try {
            // get response
            String resp = HttpUtil.execute(this.requestURL);
            msg = "Response: " + resp;
            result = new GeocodeResponse();

            // parse response
            AddressListJsonReader parser = new AddressListJsonReader();
            parser.parseJSON(resp);
            // process the geocode input - packages it up into an object
            // that can be easily accessed from the handler
            result.setLocations(parser.getResult());

        } catch (Exception e) {
            // null result will be returned
            msg = "unable to parse geocode result:" + e.getMessage();

            e.printStackTrace();

            // return a null result, so the caller is aware of a failure
            result = null;
        }
        return result;
    }

    public void onNetworkError() {
        // just call handleNetworkError on the handler
        if (this.handler != null) {
            // Failures reported here map to GENERAL, and nothing happens when no handler is set.
            this.handler.handleNetworkError(NetworkHandler.NetworkError.GENERAL);
        }
    }

    public void onSuccess(Object response) {
        // only notify when a handler is set
        if (this.handler != null) {
            // A null result or one that is not a GeocodeResponse is reported as NULL_RESPONSE. A
            // response with an empty location list still goes to handleGeocodeResponse.
            if (response != null && response instanceof GeocodeResponse) {
                GeocodeResponse result = (GeocodeResponse) response;
                this.handler.handleGeocodeResponse(result);
            } else {
                this.handler.handleNetworkError(NetworkHandler.NetworkError.NULL_RESPONSE);
            }
        }
    }
}
