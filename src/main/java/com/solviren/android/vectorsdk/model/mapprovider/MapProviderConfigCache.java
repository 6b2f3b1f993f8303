/*
 * Keeps the most recent config set for each map provider, in a map sized to the enum's constant
 * count.
 */
package com.solviren.android.vectorsdk.model.mapprovider;

import java.util.HashMap;
import java.util.Map;

public class MapProviderConfigCache {

    private final Map mConfigs = new HashMap(MapProvider.values().length);

    public MapProviderConfig getConfig(MapProvider mapProvider) {
        return (MapProviderConfig) mConfigs.get(mapProvider);
    }

    public boolean isConfigAvailable(MapProvider mapProvider) {
        return mConfigs.containsKey(mapProvider);
    }

    /**
     * A null provider throws, while a null config is ignored, so isConfigAvailable returning true
     * means getConfig returns non-null.
     */
    public void setConfig(MapProvider mapProvider, MapProviderConfig config) {
        if (mapProvider == null) {
            throw new IllegalArgumentException();
        } else if (config != null) {
            mConfigs.put(mapProvider, config);
        }
    }

}
