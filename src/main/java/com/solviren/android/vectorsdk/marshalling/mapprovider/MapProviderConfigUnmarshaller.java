/*
 * Builds a MapProviderConfig.Builder from one provider's JSON entry: six service endpoints as URL
 * pairs, a map of named layers and a style, each read from a nested object and handed to the
 * matching singleton unmarshaller. The provider is not known here, since it is the key of the
 * entry in the enclosing mapconfig object; MapProviderConfigsUnmarshaller sets it and calls build.
 * Parsing stops at the first missing nested object, so a partly filled builder is never returned.
 */
package com.solviren.android.vectorsdk.marshalling.mapprovider;

import com.solviren.android.common.marshalling.JsonObjectUnmarshaller;
import com.solviren.android.common.marshalling.UnmarshallingException;
import com.solviren.android.vectorsdk.model.mapprovider.MapLayer;
import com.solviren.android.vectorsdk.model.mapprovider.MapProviderConfig;
import com.solviren.android.vectorsdk.model.mapprovider.SslUrlPair;
import com.solviren.android.vectorsdk.model.mapprovider.SslUrlPatternPair;
import com.solviren.android.vectorsdk.model.mapprovider.Style;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapProviderConfigUnmarshaller extends JsonObjectUnmarshaller<MapProviderConfig.Builder> {
    private static final MapProviderConfigUnmarshaller INSTANCE = new MapProviderConfigUnmarshaller();

    // inner fields of a map provider's json object inside mapconfig
    private static final String FIELD_GUIDANCE = "guidance";
    private static final String FIELD_REVERSE_GEOCODE = "reverse";
    private static final String FIELD_SEARCH_AHEAD = "searchahead";
    private static final String FIELD_MAP_LAYERS = "maplayer";
    private static final String FIELD_GEO_FENCE = "geofence";
    private static final String FIELD_TRAFFIC = "traffic";
    private static final String FIELD_STYLE = "style";
    private static final String FIELD_SEARCH = "search";


    private MapProviderConfigUnmarshaller() {
        // private constructor to hide the implicit public one
    }

    public static MapProviderConfigUnmarshaller getInstance() {
        return INSTANCE;
    }

    /**
     * The layer's name comes from its key in the maplayer object, not from the layer JSON, so it
     * must be set on the builder before build.
     */
    private MapLayer unmarshalMapLayer(String mapLayerName, JSONObject input) throws UnmarshallingException {
        return MapLayerUnmarshaller.getInstance()
                                   .doUnmarshal(input)
                                   .name(mapLayerName)
                                   .build();
    }

    /**
     * Each key of the maplayer object becomes one map entry, e.g. keys "base" and "traffic" give
     * two layers named after them; an empty object gives an empty map. HashMap keeps no key order,
     * and a value that is not an object makes getJSONObject throw.
     */
    private Map<String, MapLayer> unmarshalMapLayers(JSONObject input) throws UnmarshallingException, JSONException {
        Map<String, MapLayer> result = new HashMap<String, MapLayer>();
        Iterator<String> mapLayerNames = input.keys();

        while (mapLayerNames.hasNext()) {
            String mapLayerName = mapLayerNames.next();
            JSONObject mapLayerJSONObject = input.getJSONObject(mapLayerName);
            MapLayer mapLayer = unmarshalMapLayer(mapLayerName, mapLayerJSONObject);
            result.put(mapLayerName, mapLayer);
        }

        return result;
    }

    /**
     * Never throws: a missing url or sslurl key becomes null in the pair.
     */
    private SslUrlPair unmarshalSslUrlPair(JSONObject input)  {
        return SslUrlPairUnmarshaller.getInstance().doUnmarshal(input);
    }

    private SslUrlPatternPair unmarshalSslUrlPatternPair(JSONObject input){
        return SslUrlPatternPairUnmarshaller.getInstance().doUnmarshal(input);
    }

    private Style unmarshalStyle(JSONObject styleJSONObject) throws UnmarshallingException {
        return StyleUnmarshaller.getInstance().doUnmarshal(styleJSONObject);
    }

    // throws a UnmarshallingException if any of the expected fields is missing
    @Override
    public MapProviderConfig.Builder doUnmarshal(JSONObject input) throws UnmarshallingException {
        MapProviderConfig.Builder builder = MapProviderConfig.builder();

        // The reads run in this order and the first missing key throws, so later fields are never
        // set; guidance, reverse, searchahead, geofence, traffic and search must each be an
        // object, even though the url keys inside it may be absent.
        try{
            builder.guidanceUrl(unmarshalSslUrlPair(input.getJSONObject(FIELD_GUIDANCE)));
            builder.reverseGeocodeUrl(unmarshalSslUrlPair(input.getJSONObject(FIELD_REVERSE_GEOCODE)));
            builder.searchAheadUrl(unmarshalSslUrlPair(input.getJSONObject(FIELD_SEARCH_AHEAD)));
            builder.mapLayers(unmarshalMapLayers(input.getJSONObject(FIELD_MAP_LAYERS)));
            builder.geoFenceUrl(unmarshalSslUrlPair(input.getJSONObject(FIELD_GEO_FENCE)));
            builder.trafficUrl(unmarshalSslUrlPair(input.getJSONObject(FIELD_TRAFFIC)));
            builder.style(unmarshalStyle(input.getJSONObject(FIELD_STYLE)));
            builder.searchUrl(unmarshalSslUrlPair(input.getJSONObject(FIELD_SEARCH)));
        }catch (JSONException e){
            throw new UnmarshallingException(null, e);
        }

        return builder;
    }
}
