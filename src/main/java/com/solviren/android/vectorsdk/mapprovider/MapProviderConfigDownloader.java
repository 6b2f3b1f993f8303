package com.solviren.android.vectorsdk.mapprovider;

import android.content.Context;

import com.solviren.android.common.marshalling.UnmarshallingException;
import com.solviren.android.mapquest3d.R;
import com.solviren.android.util.Cacheable;
import com.solviren.android.util.CachedDownloader;
import com.solviren.android.util.FileInfo;
import com.solviren.android.util.FileUtilities;
import com.solviren.android.util.ResourceLoader;
import com.solviren.android.vectorsdk.marshalling.mapprovider.MapProviderConfigsUnmarshaller;
import com.solviren.android.vectorsdk.model.mapprovider.MapProvider;
import com.solviren.android.vectorsdk.model.mapprovider.MapProviderConfig;
import com.solviren.android.vectorsdk.model.mapprovider.MapProviderConfigs;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A MapProviderConfig downloader and cache, and convenience method to load a default MapProviderConfig.
 * <ul>
 * <li>Retrieves JSON representation of a MapProviderConfig via HTTP request,</li>
 * <li>Caches said JSON via {@link CachedDownloader},</li>
 * <li>Supplies a default MapProviderConfig as a last resort</li>
 *  </ul>
 */
public class MapProviderConfigDownloader implements Cacheable {
    /**
     * Bundled JSON that loadDefaultMapProviderConfig reads when no downloaded config is used.
     */
    private static final int DEFAULT_CONFIG_RSRC = R.raw.mapconfig_default;

    private static final String MAP_CONFIG_URL = "https://mapconfig.example/mapconfig?version=4&config=";

    /**
     * Every provider uses this same cache file name. Only the URL carries the provider name.
     */
    private static final String CACHED_CONFIG_NAME = "mapconfig.json";

    private final MapProvider mMapProvider;

    private MapProviderConfig mResult;

    public MapProviderConfigDownloader(MapProvider mapProvider) {
        mMapProvider = mapProvider;
    }

    private String getUrl() {
        // The provider name is appended as the value of the config parameter. For example, a
        // provider named "x" requests MAP_CONFIG_URL followed by "x".
        return MAP_CONFIG_URL + mMapProvider.getName();
    }

    /**
     * Returns null when the stream cannot be read or is not valid JSON. Both exceptions end here
     * and are not passed on.
     */
    private JSONObject inputStreamToJSONObject(InputStream is) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(FileUtilities.convertStreamToString(is, "UTF-8"));
        } catch (JSONException e) {
        } catch (IOException e) {
        }
        return jsonObject;
    }

    /**
     * Returns null when there is no JSON (a failed download), when unmarshalling fails or when the
     * parsed set has no entry for this downloader's provider.
     */
    private MapProviderConfig unmarshalMapProviderConfig(JSONObject jsonObject) {
        MapProviderConfig result = null;
        MapProviderConfigs mapProviderConfigs = null;
        if (jsonObject == null) {
            return null;
        }
        try {
            mapProviderConfigs = MapProviderConfigsUnmarshaller.getInstance().doUnmarshal(jsonObject);
            result = mapProviderConfigs.get(mMapProvider);
        } catch (UnmarshallingException e) {
        }
        return result;
    }

    /**
     * Performs a potentially blocking download operation, should be done in a background thread.
     *
     * @return true if a valid {@link MapProviderConfig} was downloaded, otherwise false
     */
    @Override
    public boolean download() {
        FileInfo fi = new FileInfo(CACHED_CONFIG_NAME);
        // CachedDownloader passes the stream to validate(), so the cast depends on validate()
        // returning a JSONObject or null.
        JSONObject jsonObject = (JSONObject) CachedDownloader.download(fi, getUrl(), this);
        mResult = unmarshalMapProviderConfig(jsonObject);
        // Returns true only when a config for this downloader's provider was parsed.
        return mResult != null;
    }

    /**
     * @return retrieved MapProviderConfig (this method should be called once download() completes)
     */
    public MapProviderConfig getResult() {
        return mResult;
    }

    /**
     * Called by CachedDownloader to confirm stream contents are valid JSON.
     */
    @Override
    public Object validate(InputStream is) {
        // A null return tells CachedDownloader the content is not valid JSON.
        return inputStreamToJSONObject(is);
    }

    /**
     * Attempts to obtain a MapProviderConfig from the bundled mapconfig_default resource file.
     *
     * @param context Context whose resources to query
     */
    public void loadDefaultMapProviderConfig(Context context) {
        InputStream is = ResourceLoader.getInputStream(context, DEFAULT_CONFIG_RSRC);
        JSONObject jsonObject = inputStreamToJSONObject(is);
        // Replaces any earlier downloaded result. It is left null when the bundled file has no
        // usable entry for this provider.
        mResult = unmarshalMapProviderConfig(jsonObject);
    }

}
