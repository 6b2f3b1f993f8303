package com.solviren.android.vectorsdk;

import com.solviren.android.vectorsdk.model.mapprovider.MapProvider;
import com.solviren.android.vectorsdk.model.mapprovider.MapProviderConfig;
import com.solviren.android.vectorsdk.model.mapprovider.MapProviderConfigCache;

/**
 * VectorSdk is a singleton providing global access to various Vector SDK functions.
 */
public final class VectorSdk {

    /**
     * Initialization-on-demand holder: INSTANCE is created on the first getInstance() call, and
     * JVM class initialization guarantees it is created only once, even when several threads call
     * at the same time.
     */
    private static class LazyHolder {
        private static final VectorSdk INSTANCE = new VectorSdk();
    }

    /**
     * Used by every *Default* method. It is read at each call, so changing it redirects later
     * lookups without touching the cache.
     */
    private MapProvider mDefaultMapProvider = MapProvider.TOM_TOM;

    private final MapProviderConfigCache mMapProviderConfigCache = new MapProviderConfigCache();

    private VectorSdk() {
        // private constructor to hide the implicit public one
    }

    public static VectorSdk getInstance() {
        return LazyHolder.INSTANCE;
    }

    private void notifyMapProviderConfigAvailableCallbacks(MapProvider mapProvider) {
    }

    /**
     * Method returning the {@link MapProvider} to be used by default by all vector elements when
     * the map provider they should use is not explicitly specified. This defaults to TomTom.
     *
     * @return the default map provider
     */
    public final MapProvider getDefaultMapProvider() {
        return mDefaultMapProvider;
    }

    /**
     * Convenience method for obtaining the {@link MapProviderConfig} for the default {@link MapProvider}.
     *
     * @see #getDefaultMapProvider()
     * @see #getMapProviderConfig(MapProvider)
     */
    public final MapProviderConfig getDefaultMapProviderConfig() {
        // The default is resolved at call time, so a later setDefaultMapProvider changes which
        // config this returns.
        return getMapProviderConfig(mDefaultMapProvider);
    }

    /**
     * Convenience method for obtaining the {@link MapProviderConfig} for the given {@link MapProvider}.
     *
     * @param mapProvider the {@link MapProvider} whose {@link MapProviderConfig} is desired.
     * @return the config, if available
     * @see #getDefaultMapProviderConfig()
     * @see #getDefaultMapProvider()
     */
    public final MapProviderConfig getMapProviderConfig(MapProvider mapProvider) {
        return mMapProviderConfigCache.getConfig(mapProvider);
    }

    /**
     * @see #isMapProviderConfigAvailable(MapProvider)
     */
    public final boolean isDefaultMapProviderConfigAvailable() {
        return isMapProviderConfigAvailable(mDefaultMapProvider);
    }

    /**
     * Returns {@code true} if its config is available and can be obtained using any of the getter methods.
     * Returns {@code false} otherwise.
     */
    public final boolean isMapProviderConfigAvailable(MapProvider mapProvider) {
        return mMapProviderConfigCache.isConfigAvailable(mapProvider);
    }

    /**
     * Method allowing the {@link MapProvider} to be used by default by all vector elements to be
     * set.
     *
     * @param mapProvider the {@link MapProvider} that should be set as default
     */
    public final void setDefaultMapProvider(MapProvider mapProvider) {
        mDefaultMapProvider = mapProvider;
    }

    /**
     * Sets the {@link MapProviderConfig} for the given {@link MapProvider}, unless the given config is
     * {@code null} or a config for {@code mapProvider} is already available.
     *
     * @param mapProvider the {@link MapProvider} whose {@link MapProviderConfig} is being made available
     * @param mapProviderConfig the {@link MapProviderConfig}, which can be {@code null}
     */
    public final void setMapProviderConfig(MapProvider mapProvider, MapProviderConfig mapProviderConfig) {
        // The first non-null config for a provider wins. Once one is set, later calls are ignored,
        // so a newer config never replaces it. A null config is dropped and does not clear an
        // entry.
        if (mapProviderConfig != null && !mMapProviderConfigCache.isConfigAvailable(mapProvider)) {
            mMapProviderConfigCache.setConfig(mapProvider, mapProviderConfig);
        }
    }

}
