package com.solviren.android.commute.services.data;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solviren.android.common.network.volley.NetworkHelper;
import com.solviren.android.commute.model.ScheduleEndpointModel;
import com.solviren.android.commute.model.UserCredentials;
import com.solviren.android.commute.model.json.JsonRw;
import com.solviren.android.commute.network.JsonPostRequest;
import com.solviren.android.commutedev.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Loads and saves the commute schedule endpoint for one set of credentials; every request is
 * tagged with an id that cancelRequest accepts.
 */
public class DataLoadSaveService {
    // =========================================================================================
    // Constants.
    // =========================================================================================

    private static final String REQUEST_PREFIX = "Load_Save_";

    // =========================================================================================
    // Members.
    // =========================================================================================

    private String mCommuteScheduleUrl;
    private UserCredentials mCredentials;
    /**
     * Ids count per instance, so two instances both hand out Load_Save_1.
     */
    private AtomicInteger mUniqueIdGenerator = new AtomicInteger();

    // =========================================================================================
    // Interfaces.
    // =========================================================================================

    public interface DataLoadedListener {
        void onDataLoaded(ScheduleEndpointModel model);

        void onDataLoadFailed();
    }

    public interface DataSavedListener {
        void onDataSaved();

        void onDataSaveFailed();
    }

    // =========================================================================================
    // Constructors.
    // =========================================================================================

    public DataLoadSaveService(String commuteScheduleUrl, UserCredentials credentials) {
        // The URL and credentials are fixed here and used for every request.
        mCommuteScheduleUrl = commuteScheduleUrl;
        mCredentials = credentials;
    }

    // =========================================================================================
    // Helpers.
    // =========================================================================================

    /**
     * Takes a request object, adds the appropriate tag which can be used to cancel
     * the request at a later time and initiates the request.
     *
     * @param request request to add unique id tag.
     */
    private String addRequestWithUniqueId(Request request) {
        String requestId = buildUniqueRequestId();
        // The tag must be set before queueing so cancelAll can find the request.
        request.setTag(requestId);
        NetworkHelper.requestQueue().add(request);
        return requestId;
    }

    private String buildUniqueRequestId() {
        // Increments before reading, so the first id is Load_Save_1, then Load_Save_2.
        int uniqueId = mUniqueIdGenerator.incrementAndGet();
        return REQUEST_PREFIX + uniqueId;
    }

    public static DataLoadSaveService create(Context context, UserCredentials credentials) {
        String scheduleUrl = getUrlFromContext(context);
        return new DataLoadSaveService(scheduleUrl, credentials);
    }

    private static String getUrlFromContext(Context context) {
        // The resource value followed by /commuteschedule; a trailing slash in the resource would
        // give a double slash.
        return new StringBuilder(context.getString(R.string.commute_endpoint_uri))
                .append("/commuteschedule")
                .toString();
    }

    private Map makeHeaders(UserCredentials credentials) {
        // A new map each call, so the load request can add Accept without touching the save
        // headers.
        Map headers = new HashMap();
        // The encoded credentials are sent as the whole Authorization value.
        headers.put("Authorization", credentials.getEncodedCredentials());
        return headers;
    }

    // =========================================================================================
    // Public methods.
    // =========================================================================================

    /**
     * Cancels a pending network request with the provided request ID.
     *
     * @param requestId ID of request to cancel.
     */
    public void cancelRequest(String requestId) {
        // Volley matches tags by identity, so pass the String returned by the load or save call.
        // An unknown or finished id cancels nothing.
        NetworkHelper.requestQueue().cancelAll(requestId);
    }

    /**
     * Sends a request to the server to retrieve the schedule endpoints for the user
     * with the credentials that were set on this object.
     *
     * @param listener listener to be notified when data is loaded or failure occurs.
     * @return request ID for the request that was sent to the server.
     */
    public String loadScheduleEndpointFromServer(final DataLoadedListener listener) {
        // Final so the getHeaders override below can return it; built once per request.
        final Map headers = makeHeaders(mCredentials);
        headers.put("Accept", "application/json");

        // This StringRequest constructor sends a GET.
        StringRequest scheduleRequest =
                new StringRequest(
                        mCommuteScheduleUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String response) {
                                ScheduleEndpointModel model = JsonRw.scheduleEndpointFromJson(response);
                                // A response that parses to an invalid model is reported as a load
                                // failure, so listeners only ever receive valid models.
                                if (model.isValid()) {
                                    listener.onDataLoaded(model);
                                } else {
                                    listener.onDataLoadFailed();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                // Every Volley error, whether network, timeout or error status,
                                // becomes the same failure with no detail.
                                listener.onDataLoadFailed();
                            }
                        }) {

                    @Override
                    public Map getHeaders() {
                        return headers;
                    }
                };
        return addRequestWithUniqueId(scheduleRequest);
    }

    /**
     * Sends a request to the server to save the COMMUTE schedule endpoint.
     *
     * @param model    schedule endpoint to save.
     * @param listener listener to be notified when save request is successful or fails.
     * @return request ID for the request being saved.
     */
    public String saveScheduleEndpointToServer(
            ScheduleEndpointModel model,
            final DataSavedListener listener) {

        // Only Authorization is sent here, unlike the load request.
        Map headers = makeHeaders(mCredentials);

        JSONObject params = JsonRw.toJsonObj(model);

        JsonPostRequest scheduleRequest =
                new JsonPostRequest(
                        mCommuteScheduleUrl,
                        params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {
                                // The response body is ignored; any success response counts as
                                // saved.
                                listener.onDataSaved();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                listener.onDataSaveFailed();
                            }
                        });
        return addRequestWithUniqueId(scheduleRequest.setHeaders(headers));
    }
}
