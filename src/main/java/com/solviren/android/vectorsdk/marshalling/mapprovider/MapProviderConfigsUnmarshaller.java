/*
 * Parses the whole map configuration document, whose top-level mapconfig object maps provider
 * names to per-provider entries, into a MapProviderConfigs set. Each name is resolved with
 * MapProvider.ofName, its entry is parsed by MapProviderConfigUnmarshaller, tagged with the
 * provider and built, then added to the set builder.
 */
package com.solviren.android.vectorsdk.marshalling.mapprovider;

import com.solviren.android.common.marshalling.JsonObjectUnmarshaller;
import com.solviren.android.common.marshalling.UnmarshallingException;
import com.solviren.android.vectorsdk.model.mapprovider.MapProvider;
import com.solviren.android.vectorsdk.model.mapprovider.MapProviderConfig;
import com.solviren.android.vectorsdk.model.mapprovider.MapProviderConfigs;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MapProviderConfigsUnmarshaller extends JsonObjectUnmarshaller<MapProviderConfigs> {
    private static final MapProviderConfigsUnmarshaller INSTANCE = new MapProviderConfigsUnmarshaller();

    // inner fields of json object
    private static final String FIELD_MAP_CONFIG = "mapconfig";

    private MapProviderConfigsUnmarshaller() {
        // private constructor to hide the implicit public one
    }

    public static MapProviderConfigsUnmarshaller getInstance() {
        return INSTANCE;
    }

    /**
     * The builder comes back without a provider because the provider is only known from the
     * enclosing key, so it is attached here before build.
     */
    private MapProviderConfig unmarshalMapProviderConfig(MapProvider mapProvider, JSONObject input)
            throws UnmarshallingException {
        return MapProviderConfigUnmarshaller.getInstance()
                .doUnmarshal(input)
                .mapProvider(mapProvider)
                .build();
    }

    private MapProviderConfigs unmarshalMapProviderConfigs(JSONObject input) throws UnmarshallingException, JSONException {
        MapProviderConfigs.Builder builder = MapProviderConfigs.builder();

        Iterator<String> mapProviderNames = input.keys();
        while (mapProviderNames.hasNext()) {
            String mapProviderName = mapProviderNames.next();

            // Names for which ofName returns null are skipped, so a document can list providers
            // this code does not know without failing; a known provider whose entry is malformed,
            // however, fails the whole set.
            MapProvider mapProvider = MapProvider.ofName(mapProviderName);
            if (mapProvider != null) {
                JSONObject mapProviderConfigJSONObject = input.getJSONObject(mapProviderName);
                MapProviderConfig mapProviderConfig = unmarshalMapProviderConfig(mapProvider, mapProviderConfigJSONObject);
                builder.mapProviderConfig(mapProvider, mapProviderConfig);
            } else {
                String message = "dropping unknown MapProviderConfig=" + mapProviderName;
            }
        }

        return builder.build();
    }

    // throws a UnmarshallingException if field 'mapconfig' is missing
    @Override
    public MapProviderConfigs doUnmarshal(JSONObject input) throws UnmarshallingException {
        // A document without mapconfig, or with a non-object value there, gives an
        // UnmarshallingException wrapping the JSONException.
        try {
            return unmarshalMapProviderConfigs(input.getJSONObject(FIELD_MAP_CONFIG));
        } catch (JSONException e) {
            throw new UnmarshallingException(null, e);
        }
    }
}
