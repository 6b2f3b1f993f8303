/*
 * Builds the text of a guidance route request: the base URL, a path segment from the request type,
 * an optional key query parameter, then a request of locations and an options object whose keys
 * are written without quotes; that request is URL-encoded and appended as the json parameter. The
 * public fields hold the options; the constructor fills in defaults, and toString rebuilds the
 * whole string on each call, so fields may be changed between calls. Options that equal their
 * defaults, such as miles, fastest or en_US, are left out of the options object.
 */
package com.solviren.android.guidance;

import com.solviren.android.common.json.AddressJsonWriter;
import com.solviren.android.common.model.Address;
import com.solviren.android.common.model.RouteOptions;
import com.solviren.android.common.model.RouteType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Construct a URL for a guidance route request.
 *
 */
public class GuidanceRouteURL {

    protected static final String LOG_TAG = "com.solviren.android.guidance";

    /**
     * The value becomes the path segment after the base URL, so ROUTE gives baseUrl + "/route?".
     */
    public enum GuidanceRequestType {
        ROUTE("route"),
        TRAFFICREROUTE("trafficreroute");

        private final String value;

        GuidanceRequestType(String name) {
            value = name;
        }

        private String value() {
            return value;
        }
    }


    enum DateType {
        SPECIFIC,
        SUNDAY,
        MONDAY,
        TUESDAY,
        WEDNESDAY,
        THURSDAY,
        FRIDAY,
        SATURDAY
    }

    /**
     * The chosen value is always written as the shapeFormat option; the constructor picks CMP6.
     */
    enum ShapeFormats {
        RAW("raw"),
        CMP("cmp"),
        CMP6("cmp6");

        private final String value;

        ShapeFormats(String name) {
            value = name;
        }

        private String value() {
            return value;
        }
    }

    /**
     * NONE leaves the narrativeType option out of the request entirely.
     */
    enum NarrativeTypes {
        NONE("none"),
        TEXT("text"),
        HTML("html"),
        MICROFORMAT("microformat");

        private final String value;

        NarrativeTypes(String name) {
            value = name;
        }

        private String value() {
            return value;
        }
    }

    public List linkIds;
    public String date;
    public DateType dateType;
    public boolean isoLocal;
    public String baseUrl;
    public int generalize;
    public int direction;
    public boolean enableFishbone;
    public boolean enhancedNarrative;
    public boolean useTraffic;
    public int avoidManeuverDuration;
    public int timeSavingsThreshhold;
    public float percentSavingsThreshhold;
    public String key;
    public GuidanceRequestType requestType;
    public RouteOptions.Units unit;
    public RouteType routeType;
    public float conditionsAheadDistance;
    public NarrativeTypes narrativeType;
    public String locale;
    public Set avoids;
    public List mustAvoidLinkIds;
    public List tryAvoidLinkIds;
    public ShapeFormats shapeFormat;
    public List locations;
    public String ambiguities;

    /**
     * Wraps string values in the request; numbers such as conditionsAheadDistance and the boolean
     * flags are quoted with it as well.
     */
    private static String QUOTE="\"";

    /**
     * Default value for conditions ahead distance.
     */
    private static final float DEFAULT_CONDITIONS_AHEAD_DISTANCE = 60.0f;


    /**
     * Sent by ordinal, so NONE is 0, CURRENT is 1 and START_AT is 2; reordering these constants
     * changes the numbers sent.
     */
    public enum TimeType {
        NONE,
        CURRENT,
        START_AT
    }

    public TimeType timeType;

    /**
     * Creates the URL builder with the default request options.
     *
     * @param url url for the driving guidance
     * @param key the mapquest api key
     */
    public GuidanceRouteURL(String url, String key) {
        conditionsAheadDistance = DEFAULT_CONDITIONS_AHEAD_DISTANCE;
        requestType = GuidanceRequestType.ROUTE;
        generalize = 0;
        direction = -1;
        avoidManeuverDuration = -1;
        enableFishbone = false;
        dateType = DateType.SPECIFIC;
        isoLocal = false;
        useTraffic = false;
        enhancedNarrative = true;
        timeSavingsThreshhold = 60;
        percentSavingsThreshhold = 2.0f;
        this.timeType = TimeType.NONE;
        baseUrl = url;
        this.key = key;
        unit = RouteOptions.Units.MILES;
        routeType = RouteType.FASTEST;
        conditionsAheadDistance = DEFAULT_CONDITIONS_AHEAD_DISTANCE;
        narrativeType = NarrativeTypes.TEXT;
        locale = "en_US";
        shapeFormat = ShapeFormats.CMP6;
        generalize = 0;
        direction = -1;
        avoidManeuverDuration = -1;
        enableFishbone = false;
        // timeType was set to NONE above; this later assignment wins, so the default actually sent
        // is CURRENT, written as timeType:1.
        timeType = TimeType.CURRENT;
        locations = new ArrayList();
    }


    /**
     * Builds the guidance route request URL.
     *
     * @return the request URL with the URL-encoded JSON request
     */
    @Override
    public String toString() {
        String routeUrl = new String();

        //Add the URL base
        routeUrl += baseUrl + "/" + requestType.value() + "?";

        //Add the API Key
        if (key != null) {
            // With a null key nothing is written here, and the "?" is followed directly by
            // "&json=".
            routeUrl += "key=" + key;
        }

        routeUrl += "&json=";


        String jsonUrl = new String();
        jsonUrl +="{";

        //Add locations
        jsonUrl += (locations != null && locations.size() > 0) ? "locations:" : "";
        jsonUrl += (locations != null && locations.size() > 0) ? "[" : "";
        boolean firstLocation = true;
        // Each location is written in AddressJsonWriter's light form, with a comma before every
        // entry but the first.
        for(int i=0, l = locations != null ? locations.size() : 0; i < l; i++) {
            if (!firstLocation) {
                jsonUrl += ",";
            }

            // Every element must be an Address; any other type throws ClassCastException here.
            jsonUrl+=new AddressJsonWriter().toLightJson((Address)locations.get(i));

            firstLocation = false;
        }
        jsonUrl += (locations != null && locations.size() > 0) ? "]" : "";

        jsonUrl +=",options:";
        jsonUrl += "{";

        jsonUrl+= "outFormat:"+QUOTE+"json"+QUOTE;

        if(ambiguities != null) {
            jsonUrl+= ",ambiguities:";
            jsonUrl+= QUOTE+ambiguities+QUOTE;
        }

        if (unit != RouteOptions.Units.MILES) {
            jsonUrl += ",unit:";
            jsonUrl += QUOTE + unit.value() + QUOTE;
        }

        if (routeType != RouteType.FASTEST) {
            jsonUrl += ",routeType:";
            jsonUrl += QUOTE + routeType.value() + QUOTE;
        }

        // Sent only for fastest or shortest routes with a positive distance; the default 60.0
        // produces conditionsAheadDistance:"60.0".
        if ((routeType == RouteType.FASTEST || routeType == RouteType.SHORTEST)
                && conditionsAheadDistance > 0.0) {
            jsonUrl += ",conditionsAheadDistance:";
            jsonUrl += QUOTE + conditionsAheadDistance + QUOTE;
        }

        if (narrativeType != NarrativeTypes.NONE) {
            jsonUrl += ",narrativeType:";
            jsonUrl += QUOTE + narrativeType.value() + QUOTE;
        }

        // locale must not be null, because equals is called on it directly.
        if (!locale.equals("en_US")) {
            jsonUrl += ",locale:";
            jsonUrl += QUOTE + locale + QUOTE;
        }

        // isNotEmpty is false for both a null and an empty set. Elements are cast to
        // RouteOptions.Avoid and written in the set's own iteration order.
        if (CollectionUtils.isNotEmpty(avoids)) {
            jsonUrl += ",avoids:";

            jsonUrl+= "[";

            Boolean first = true;
            for (RouteOptions.Avoid avoid : (Set<RouteOptions.Avoid>) avoids) {
                if(!first) {
                    jsonUrl+=",";
                }

                jsonUrl += QUOTE + avoid.value() + QUOTE;
                first=false;
            }
            jsonUrl+= "]";
        }

        // The list is written through its toString; for an ArrayList holding 1 and 2 this gives
        // "[1, 2]" inside quotes.
        if (mustAvoidLinkIds != null) {
            jsonUrl += ",mustAvoidLinkIds:";
            jsonUrl += QUOTE + mustAvoidLinkIds + QUOTE;
        }

        if (tryAvoidLinkIds != null) {
            jsonUrl += ",tryAvoidLinkIds:";
            jsonUrl += QUOTE + tryAvoidLinkIds + QUOTE;
        }

        jsonUrl += ",shapeFormat:";
        jsonUrl += QUOTE + shapeFormat.value() + QUOTE;

        // Sent only when nonzero, so the default 0 is omitted.
        if (generalize != 0) {
            jsonUrl += ",generalize:";
            jsonUrl += generalize;
        }


        // The default of -1 keeps the direction out; 0 and above are written as a bare number.
        if (direction >= 0) {
            jsonUrl += ",direction:";
            jsonUrl += direction;
        }


        // Only positive durations are written; the default -1 is omitted.
        if (avoidManeuverDuration > 0) {
            jsonUrl += ",avoidManeuverDuration:";
            jsonUrl += avoidManeuverDuration;
        }


        if (timeType != null) {
            jsonUrl += ",timeType:";
            jsonUrl += timeType.ordinal();
        }

        jsonUrl += ",fishbone:";
        jsonUrl += QUOTE + (enableFishbone ? "true" : "false") + QUOTE;

        jsonUrl += ",useTraffic:";
        jsonUrl += QUOTE + (useTraffic ? "true" : "false") + QUOTE;

        //For real time traffic turned on
        if (useTraffic) {

            // Both thresholds are written only when traffic is on, as bare numbers; the defaults
            // give 60 and 2.0.
            jsonUrl += ",timeSavingsThreshhold: ";
            jsonUrl += timeSavingsThreshhold ;

            if(requestType == GuidanceRequestType.ROUTE || requestType == GuidanceRequestType.TRAFFICREROUTE)
            {
                jsonUrl += ",percentSavingsThreshhold:  ";
                jsonUrl += percentSavingsThreshhold;
            }
        }

        jsonUrl += ",enhancedNarrative:";
        jsonUrl += QUOTE + (enhancedNarrative ? "true" : "false") + QUOTE;

        // Closes the options object; the linkIDs written below therefore sit at the top level of
        // the request, beside locations and options.
        jsonUrl += "}";


        // With traffic, pass the link ids as a comma separated list
        if (useTraffic) {
            if(linkIds != null && linkIds.size() > 0)
            {

                // The ids are joined into one quoted string, so ids 5 and 7 become linkIDs:"5,7".
                // Without traffic they are never sent.
                jsonUrl += ",linkIDs:";

                String ids = QUOTE;
                for(int i=0; i < linkIds.size(); i++)
                {
                    ids+=linkIds.get(i);

                    if(i < linkIds.size() - 1)
                    {
                        ids+=",";
                    }
                }

                jsonUrl+=ids;
                jsonUrl+=QUOTE;
            }
        }
        jsonUrl += "}";


        //URL-encode the JSON request
        String escapedJsonUrl = jsonUrl.toString();

        try {
            // Encoding turns braces, quotes and commas into percent escapes and spaces into '+'.
            // If the encoding is rejected the json parameter is left empty while the base URL and
            // key remain.
            escapedJsonUrl = URLEncoder.encode(escapedJsonUrl, "UTF8");
        } catch (UnsupportedEncodingException e) {
            escapedJsonUrl = "";
        }

//after its escaped, add it to the string
        routeUrl += escapedJsonUrl;

        return routeUrl;
    }


    /**
     * Sets the locations and builds the guidance route request URL.
     *
     * @return the request URL
     */
    public String toString(List newLocations) {

        // The new list replaces the field and stays in place for later calls to toString().
        locations = newLocations;

        return this.toString();
    }
}
