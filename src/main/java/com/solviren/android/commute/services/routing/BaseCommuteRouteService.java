/*
 * Fetches a commute route and current conditions from a configured endpoint with Volley, then
 * parses the JSON reply into a guidance result and a conditions model for a listener. The public
 * methods are synchronized and forward to a swappable state object. The alive state builds an
 * authorized, tagged request with an optional location query and adds it to the shared queue.
 * Destroy switches to a state whose methods do nothing, then cancels the queued requests.
 */
package com.solviren.android.commute.services.routing;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solviren.android.common.model.Location;
import com.solviren.android.common.network.volley.NetworkHelper;
import com.solviren.android.commute.model.CurrentConditionsInfoModel;
import com.solviren.android.commute.model.UserCredentials;
import com.solviren.android.commutedev.R;
import com.solviren.android.guidance.GuidanceParser;
import com.solviren.android.guidance.GuidanceResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCommuteRouteService implements CommuteRouteService {

    private static final String PARAM_LOCATION = "location";

    private static final String REQUEST_TAG = "Commute_Route";
    private static final String PATH_CURRENT_CONDITIONS = "/commuteschedule/run";
    private static final float RETRY_BACKOFF_MULTIPLIER = 1.25f;
    private static final int MAX_RETRIES = 5;
    /**
     * The first timeout is 10 s, and Volley grows it by the 1.25 multiplier on each retry: 10000,
     * then 10000 + 12500 = 22500, then 50625 ms. There are up to 5 retries, so 6 attempts in all.
     */
    private static final int INITIAL_RETRY_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(10);

    private Uri mCommuteRouteUrl;
    private UserCredentials mCredentials;
    /**
     * Starts as AliveState and is only read or replaced inside the synchronized public methods.
     */
    private State mState;

    public BaseCommuteRouteService(Uri commuteRouteUrl, UserCredentials credentials) {
        mCommuteRouteUrl = commuteRouteUrl;
        mCredentials = credentials;
        mState = new AliveState();
    }

    /**
     * Appends the pair location=lat,lng to the base endpoint, so lat 40.1 and lng -74.2 give
     * 40.1,-74.2. A null location leaves the base URL unchanged.
     */
    private String buildUrlWithLocation(Location locationInfo) {
        Uri.Builder returnBuilder = mCommuteRouteUrl.buildUpon();
        if (locationInfo != null) {
            returnBuilder.appendQueryParameter(PARAM_LOCATION, locationInfo.lat + "," + locationInfo.lng);
        }
        return returnBuilder.build().toString();
    }

    /**
     * Builds the endpoint url from the configured string resource.
     *
     * @param context Context used to pull url
     * @return Uri of the endpoint
     */
    private static Uri getUrlFromContext(Context context) {
        return Uri.parse(context.getString(R.string.commute_endpoint_uri) + PATH_CURRENT_CONDITIONS);
    }

    /**
     * The service this returns stays usable until destroy is called on it.
     */
    public static BaseCommuteRouteService create(Context context, UserCredentials credentials) {
        return new BaseCommuteRouteService(getUrlFromContext(context), credentials);
    }

    /**
     * Synchronized so that a request cannot interleave with destroy swapping the state. After
     * destroy this does nothing, and the listener is never called.
     */
    @Override
    public synchronized void requestCommuteRoute(Location here, CommuteRouteListener listener) {
        mState.requestCommuteRoute(here, listener);
    }

    /**
     * Safe to call twice: the first call cancels tagged requests, and later calls reach
     * DestroyedState and do nothing.
     */
    @Override
    public synchronized void destroy() {
        mState.destroy();
    }

    private interface State {
        void requestCommuteRoute(Location here, CommuteRouteListener listener);

        void destroy();
    }

    /**
     * Each call builds its own header map and Volley request, so concurrent requests share no
     * per-request state.
     */
    class AliveState implements State {

        private AliveState() {
        }

        @Override
        public void requestCommuteRoute(Location here, final CommuteRouteListener listener) {
            final Map<String, String> extraHeaders = new HashMap<>();
            // Credentials are encoded on each request rather than once at construction.
            extraHeaders.put("Authorization", mCredentials.getEncodedCredentials());

            final JsonObjectRequest currentConditionsRequest = new JsonObjectRequest(buildUrlWithLocation(here), null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject currentConditions) {
                            GuidanceResult guidanceResult = null;
                            CurrentConditionsInfoModel currentConditionsInfo = null;
                            // Guidance is parsed first, so if the guidance object is missing or
                            // the parser fails, an error is reported and the conditions parse is
                            // skipped.
                            try {
                                guidanceResult = parseGuidanceResult(currentConditions);
                                currentConditionsInfo = parseConditionsInfo(currentConditions);
                            } catch (JSONException e) {
                                listener.onCommuteRouteError();
                            } catch (IOException e) {
                                listener.onCommuteRouteError();
                            }

                            // Keeps a result from following the error callback, so the listener
                            // never gets both. A null parser result produces no callback at all.
                            if (currentConditionsInfo != null && guidanceResult != null) {
                                listener.onCommuteRouteResult(guidanceResult, currentConditionsInfo);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Reached once Volley gives up under the retry policy set below.
                            listener.onCommuteRouteError();
                        }
                    }) {
                @Override
                public Map getHeaders() {
                    return extraHeaders;
                }
            };

            currentConditionsRequest.setRetryPolicy(new DefaultRetryPolicy(INITIAL_RETRY_TIMEOUT_MS, MAX_RETRIES, RETRY_BACKOFF_MULTIPLIER));
            // The tag lets destroy cancel every pending request from this service with one
            // cancelAll call.
            currentConditionsRequest.setTag(REQUEST_TAG);
            NetworkHelper.requestQueue().add(currentConditionsRequest);
        }

        @Override
        public void destroy() {
            // The state is switched before cancelling so that later calls become no-ops. Cancelled
            // Volley requests deliver neither a response nor an error to their listeners.
            mState = new DestroyedState();

            RequestQueue queue = NetworkHelper.requestQueue();
            queue.cancelAll(REQUEST_TAG);
        }
    }

    /**
     * The terminal state ignores its arguments, so a listener passed after destroy is dropped.
     */
    private class DestroyedState implements State {

        @Override
        public void requestCommuteRoute(Location here, CommuteRouteListener listener) {
        }

        @Override
        public void destroy() {
        }
    }

    /**
     * The opt accessors never throw here. Missing strings become empty, a missing duration becomes
     * 0, and an absent callToAction gives an empty title and body.
     */
    final CurrentConditionsInfoModel parseConditionsInfo(JSONObject object) {
        String displayMessage = object.optString("from");
        String displayMessage2 = object.optString("to");
        String displayHeadline = object.optString("headline");
        String displayDescription = object.optString("story");
        JSONObject callToAction = object.optJSONObject("callToAction");
        String callToActionTitle = callToAction != null ? callToAction.optString("title") : "";
        String callToActionBody = callToAction != null ? callToAction.optString("message") : "";
        String leaveTimeString = object.optString("departureTime");
        String arrivalTimeString = object.optString("arrivalTime");
        long durationMs = object.optLong("duration");
        return new CurrentConditionsInfoModel(displayMessage, displayMessage2, displayHeadline, displayDescription, callToActionTitle, callToActionBody, leaveTimeString, arrivalTimeString, durationMs);
    }

    /**
     * Throws JSONException when the reply has no guidance object. The object is turned back into
     * text because the parser takes a JSON string.
     */
    final GuidanceResult parseGuidanceResult(JSONObject object) throws IOException, JSONException {
        GuidanceParser parser = new GuidanceParser();
        parser.parseJSON(object.getJSONObject("guidance").toString());
        return parser.getResult();
    }
}
