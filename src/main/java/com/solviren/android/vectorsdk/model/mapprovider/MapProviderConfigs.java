/*
 * Immutable lookup of configs by map provider, filled through its Builder.
 */
package com.solviren.android.vectorsdk.model.mapprovider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MapProviderConfigs {

    private final Map mMapProviderConfigs;

    /**
     * Wraps the builder's own map without copying, so calls to mapProviderConfig after build still
     * show through this instance.
     */
    private MapProviderConfigs(Builder builder) {
        mMapProviderConfigs = Collections.unmodifiableMap(builder.mMapProviderConfigs);
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean contains(MapProvider mapProvider) {
        return mMapProviderConfigs.containsKey(mapProvider);
    }

    public MapProviderConfig get(MapProvider mapProvider) {
        return (MapProviderConfig) mMapProviderConfigs.get(mapProvider);
    }

    public static class Builder {

        private final Map mMapProviderConfigs = new HashMap();

        public MapProviderConfigs build() {
            return new MapProviderConfigs(this);
        }

        /**
         * Null configs are stored as given, so contains may be true while get returns null; a
         * repeated provider keeps the last config.
         */
        public Builder mapProviderConfig(MapProvider mapProvider, MapProviderConfig mapProviderConfig) {
            mMapProviderConfigs.put(mapProvider, mapProviderConfig);
            return this;
        }
    }
}
