/*
 * Turns one map layer's JSON object into a MapLayer.Builder holding its description, URL patterns,
 * file extensions and host range, handing the pattern pair and host range to their own singleton
 * unmarshallers. The builder is left unbuilt because the layer's name is the key under which the
 * object sits in its parent, so the caller sets the name and builds. A missing description, ext or
 * hostrange ends the parse with an UnmarshallingException.
 */
package com.solviren.android.vectorsdk.marshalling.mapprovider;

import com.solviren.android.common.marshalling.JsonObjectUnmarshaller;
import com.solviren.android.common.marshalling.UnmarshallingException;
import com.solviren.android.vectorsdk.model.mapprovider.HostRange;
import com.solviren.android.vectorsdk.model.mapprovider.MapLayer;
import com.solviren.android.vectorsdk.model.mapprovider.SslUrlPatternPair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapLayerUnmarshaller extends JsonObjectUnmarshaller<MapLayer.Builder> {

    private static final MapLayerUnmarshaller INSTANCE = new MapLayerUnmarshaller();

    // inner fields of json object: maplayer
    private static final String FIELD_DESCRIPTION = "description";
    private static final String FIELD_EXT = "ext";
    private static final String FIELD_HOST_RANGE = "hostrange";

    private MapLayerUnmarshaller() {
        // private constructor to hide the implicit public one
    }

    public static MapLayerUnmarshaller getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the elements in index order; an empty JSON array gives an empty String array.
     */
    private String[] toStringArray(JSONArray input) throws JSONException {
        String[] stringArray = new String[input.length()];
        for (int i = 0; i < input.length(); i++) {
            stringArray[i] = input.getString(i);
        }
        return stringArray;
    }

    private HostRange unmarshalHostRange(JSONObject input) throws UnmarshallingException {
        return HostRangeUnmarshaller.getInstance().doUnmarshal(input);
    }

    private SslUrlPatternPair unmarshalSslUrlPatternPair(JSONObject input){
        return SslUrlPatternPairUnmarshaller.getInstance().doUnmarshal(input);
    }

    // throws a UnmarshallingException if field 'description', 'ext' or 'hostrange' is missing
    @Override
    public MapLayer.Builder doUnmarshal(JSONObject input) throws UnmarshallingException {
        MapLayer.Builder builder = MapLayer.builder();

        try {
            builder.description(input.getString(FIELD_DESCRIPTION));
            // The pattern pair is read from the layer object itself rather than from a nested
            // object, and missing pattern keys yield nulls instead of failing.
            builder.urlPattern(unmarshalSslUrlPatternPair(input));
            builder.ext(toStringArray(input.getJSONArray(FIELD_EXT)));
            builder.hostRange(unmarshalHostRange(input.getJSONObject(FIELD_HOST_RANGE)));
        } catch (JSONException e) {
            // Only JSONException is wrapped here; an UnmarshallingException from the host range
            // unmarshaller passes through unchanged.
            throw new UnmarshallingException(null, e);
        }

        return builder;
    }
}
