/*
 * Requests a route from a guidance web service and turns the JSON reply into a GuidanceResult with
 * maneuvers. A Builder supplies the addresses, route options, service URL, key, listener and
 * optional thresholds; setters can then change the request type, reroute flag, link IDs and via
 * points before the request runs. networkCall builds a GuidanceRouteURL from that state, sends a
 * GET for ROUTE requests and a POST for every other type, parses the stream, then restores the
 * caller's location details. onSuccess and onNetworkError pass the outcome to the listener, and
 * onSuccess stamps the reroute flag on the result first.
 */
package com.solviren.android.guidance;

import com.solviren.android.common.model.Address;
import com.solviren.android.common.model.AddressData;
import com.solviren.android.common.model.RouteOptions;
import com.solviren.android.common.network.NetworkRequest;
import com.solviren.android.common.network.NetworkRequestType;
import com.solviren.android.common.util.Cancelable;
import com.solviren.android.common.util.HttpUtil;
import com.solviren.android.common.util.MemoryLogger;
import com.solviren.android.common.util.StringUtils;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches a route from Mapquest's guidance system and parses it into maneuvers.
 *
 */
public class GuidanceTask extends NetworkRequest implements Cancelable {

    private static final String LOG_TAG = GuidanceTask.class.getName();
    private static final float DEF_PERCENT_SAVINGS_THRESHOLD = 2;
    private static final float DEF_RR_PERCENT_SAVINGS_THRESHOLD = 5;
    private static final int DEF_RR_TIME_SAVINGS_THRESHOLD = 300;
    private static final int DEF_TIME_SAVINGS_THRESHOLD = 60;
    private static final int CONN_SOCKET_TIMEOUT = 20000;
    private static final boolean stuffResponse = false;
    private final String stuffFile = "route_response_test.txt";
    private List<Address> mAddresses;
    private List mLinkIds;
    private RouteOptions mOptions;
    private String mGuidanceUrl;
    private String mApiKey;
    private GuidanceTaskListener mListener;
    /**
     * The constructor overwrites these starting values with the Builder's, so the field is null
     * whenever the Builder was given no value; networkCall then picks a default by request type.
     */
    private Integer mTimeSavingsThreshholdOverride = DEF_TIME_SAVINGS_THRESHOLD;
    private Float mPercentSavingsThreshholdOverride = DEF_PERCENT_SAVINGS_THRESHOLD;
    private boolean mRerouteFlag = false;
    /**
     * getType returns this value, so every task reports itself as MODAL.
     */
    protected NetworkRequestType type = NetworkRequestType.MODAL;
    protected GuidanceRouteURL.GuidanceRequestType requestType =
            GuidanceRouteURL.GuidanceRequestType.ROUTE;


    /**
     * Addresses, options, URL, key and listener are taken as the Builder's references; reroute
     * flag, link IDs and request type keep their field defaults.
     */
    private GuidanceTask(Builder builder) {
        mAddresses = builder.mAddresses;
        mOptions = builder.mOptions;
        mGuidanceUrl = builder.mGuidanceUrl;
        mApiKey = builder.mApiKey;
        mTimeSavingsThreshholdOverride = builder.mTimeSavingsThreshholdOverride;
        mPercentSavingsThreshholdOverride = builder.mPercentSavingsThreshholdOverride;
        mListener = builder.mListener;
    }

    /**
     * Returns a map built from the given URL query string parameters.
     *
     * @param queryString URL query string
     */
    private Map getQueryMap(String queryString) {
        // Example: "a=1&b=" gives {a=1, b=""}, because the limit of -1 on the second split keeps
        // the trailing empty value.
        String[] params = queryString.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params) {
            String name = param.split("=")[0];
            String value = param.split("=", -1)[1];
            map.put(name, value);
        }
        return map;
    }

    /**
     * Location names will be part of the guidance response, but it can be
     * overridden by the inputted address name. If the address name is set,
     * we aim to replace the guidance response name with it.
     */
    private void insertLocationNames(GuidanceResult result) {
        // Indexes the result's locations by each requested address position, so request order and
        // response order are assumed to match one to one.
        if (mAddresses == null || result.locations == null || result.locations.size() == 0) {
            return;
        }

        int locationNum = mAddresses.size();
        for (int i = 0; i < locationNum; i++) {
            Address originalAddress = mAddresses.get(i);
            Address newAddress = (Address) result.locations.get(i);
            // Caller data wins over the service's only when present: a blank name or userInput and
            // a null display point leave the parsed value unchanged.
            if (originalAddress.data != null && StringUtils.isNotBlank(originalAddress.data.name)) {
                if (newAddress.data == null) {
                    newAddress.data = new AddressData();
                }
                newAddress.data.name = originalAddress.data.name;
            }

            if (StringUtils.isNotBlank(originalAddress.userInput)) {
                newAddress.userInput = originalAddress.userInput;
            }

            if (originalAddress.displayGeoPoint != null) {
                newAddress.displayGeoPoint = originalAddress.displayGeoPoint;
            }
            // The favorite type is copied only when the service left it at NONE, so a type set by
            // the service is kept.
            if (newAddress.favType == Address.FavoriteType.NONE) {
                newAddress.favType = originalAddress.favType;
            }
        }
    }

    private InputStream runPost(String url) {
        InputStream inputStream = null;
        // Everything after the first '?' becomes the POST parameters; with no '?', indexOf gives
        // -1 and the whole URL is parsed.
        Map params = getQueryMap(url.substring(url.indexOf('?') + 1));
        try {
            // Any exception is printed and swallowed, so the caller receives null instead of an
            // error.
            inputStream = HttpUtil.executePostAsStream(url, params, CONN_SOCKET_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    public void cancel() {
        super.cancel(true);
    }

    /**
     * Create a new guidance task with the same parameters as the current one.
     */
    public GuidanceTask clone() {
        // The new task gets the same address, options and link ID list references, so changing one
        // of those lists later affects both tasks.
        GuidanceTask.Builder builder = new Builder(mAddresses, mOptions, mGuidanceUrl, mApiKey)
                .timeSavingsThreshholdOverride(mTimeSavingsThreshholdOverride)
                .percentSavingsThreshholdOverride(mPercentSavingsThreshholdOverride)
                .listener(mListener);
        GuidanceTask clonedTask = builder.build();
        clonedTask.setReroute(mRerouteFlag);
        clonedTask.requestType = requestType;
        if (mLinkIds != null) {
            clonedTask.setLinkIdList(mLinkIds);
        }
        return clonedTask;
    }

    public GuidanceRouteURL.GuidanceRequestType getRequestType() {
        return requestType;
    }

    @Override
    public NetworkRequestType getType() {
        return type;
    }

    public boolean isReroute() {
        return mRerouteFlag;
    }

    @Override
    protected Object networkCall() {
        InputStream inputStream = null;
        GuidanceParser guidanceJSONParser = new GuidanceParser();
        GuidanceResult result = null;

        boolean useTraffic;
        if (mOptions.useTrafficInfluence == RouteOptions.UseTrafficInfluence.YES) {
            useTraffic = true;
        } else {
            useTraffic = false;
        }

        // Example: with no override, a TRAFFICREROUTE request uses 300 and a 5 percent savings
        // value, while any other type uses 60 and 2.
        Integer timeSavingsThreshhold = mTimeSavingsThreshholdOverride;
        if (timeSavingsThreshhold == null) {
            if (requestType == GuidanceRouteURL.GuidanceRequestType.TRAFFICREROUTE) {
                timeSavingsThreshhold = DEF_RR_TIME_SAVINGS_THRESHOLD;
                mPercentSavingsThreshholdOverride = DEF_RR_PERCENT_SAVINGS_THRESHOLD;
            } else {
                timeSavingsThreshhold = DEF_TIME_SAVINGS_THRESHOLD;
                mPercentSavingsThreshholdOverride = DEF_PERCENT_SAVINGS_THRESHOLD;
            }
        }

        GuidanceRouteURL guidanceUrl = new GuidanceRouteURL(mGuidanceUrl, mApiKey);
        guidanceUrl.locations = mAddresses;
        guidanceUrl.routeType = mOptions.type;
        guidanceUrl.requestType = requestType;
        guidanceUrl.timeType = GuidanceRouteURL.TimeType.CURRENT;
        guidanceUrl.useTraffic = useTraffic;
        guidanceUrl.locale = mOptions.locale;
        guidanceUrl.direction = mOptions.direction;
        guidanceUrl.avoidManeuverDuration = mOptions.avoidManeuverDuration;
        guidanceUrl.avoids = mOptions.avoids;
        guidanceUrl.linkIds = mLinkIds;
        guidanceUrl.timeSavingsThreshhold = timeSavingsThreshhold;

        String url = guidanceUrl.toString();

        MemoryLogger.logMemory("Before guidance request");
        // Only plain ROUTE requests use GET with gzip accepted; any failure or a null stream ends
        // the call at once with a null result.
        if (requestType == GuidanceRouteURL.GuidanceRequestType.ROUTE) {
            try {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept-Encoding", "gzip");
                inputStream = HttpUtil.executeAsStream(url, headers, CONN_SOCKET_TIMEOUT);

            } catch (SocketTimeoutException e) {
                return result;
            } catch (Exception e) {
                return result;
            }
            if (inputStream == null) {
                return result;
            }
        } else {
            // Reroute and other request types post the query parameters instead.
            inputStream = runPost(url);
        }

        try {
            // parse JSON response
            guidanceJSONParser.parseJSON(inputStream);
            result = guidanceJSONParser.getResult();
            // Maneuvers are built before location names are merged, and any exception during
            // parsing or merging discards the result as null.
            if (result != null) {
                result.createManeuvers();
                insertLocationNames(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            // The stream is closed on every path, and an error while closing is ignored so it
            // cannot replace the returned result.
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }
        MemoryLogger.logMemory("After guidance request");
        return result;
    }

    @Override
    public void onNetworkError() {
        if (mListener != null) {
            mListener.onGuidanceNetworkError();
        }
    }

    @Override
    public void onSuccess(Object result) {
        // The result can be null after a failed request; the listener still gets onGuidanceSuccess
        // with that null.
        GuidanceResult gResult = (GuidanceResult) result;
        if (gResult != null) {
            gResult.rerouteFlag = this.mRerouteFlag;
        }
        if (mListener != null) {
            mListener.onGuidanceSuccess(gResult);
        }

    }

    /**
     * Specify a list of link IDs to pass to guidance.
     *
     * @param linkIds List of linkIds
     */
    public void setLinkIdList(List linkIds) {
        mLinkIds = linkIds;

    }

    public void setRequestType(GuidanceRouteURL.GuidanceRequestType rt) {
        requestType = rt;
    }

    public void setReroute(boolean flag) {
        mRerouteFlag = flag;
    }

    public void setTimeSavingsThreshholdOverride(Integer timeSavingsThreshholdOverride) {
        mTimeSavingsThreshholdOverride = timeSavingsThreshholdOverride;
    }

    public void setVias(List vias) {
        // Example: addresses [A, B] with a via on leg 0 become [A, via, B]; a via whose leg is not
        // below the original address count is dropped.
        int numLegs = mAddresses.size();
        List newAddresses = new ArrayList();
        for (int currentLeg = 0; currentLeg < numLegs; currentLeg++) {
            newAddresses.add(mAddresses.get(currentLeg));
            for (Address address : (List<Address>) vias) {
                if (address.leg == currentLeg) {
                    newAddresses.add(address);
                }
            }
        }
        // This replaces the address list, so a second call matches legs against the already
        // expanded list.
        mAddresses = newAddresses;
    }

    public static class Builder {

        private final List mAddresses;

        private final RouteOptions mOptions;

        private final String mGuidanceUrl;

        private final String mApiKey;

        private GuidanceTaskListener mListener;

        /**
         * Left null unless set, which makes networkCall choose its default threshold.
         */
        private Integer mTimeSavingsThreshholdOverride;

        private Float mPercentSavingsThreshholdOverride;


        public Builder(List addresses, RouteOptions options, String guidanceUrl,
                       String apiKey) {
            this.mAddresses = addresses;
            this.mOptions = options;
            this.mGuidanceUrl = guidanceUrl;
            this.mApiKey = apiKey;
        }

        public GuidanceTask build() {
            return new GuidanceTask(this);
        }

        public Builder listener(GuidanceTaskListener listener) {
            this.mListener = listener;
            return this;
        }

        public Builder percentSavingsThreshholdOverride(Float percentSavingsThreshholdOverride) {
            this.mPercentSavingsThreshholdOverride = percentSavingsThreshholdOverride;
            return this;
        }

        public Builder timeSavingsThreshholdOverride(Integer timeSavingsThreshholdOverride) {
            this.mTimeSavingsThreshholdOverride = timeSavingsThreshholdOverride;
            return this;
        }

    }

}
