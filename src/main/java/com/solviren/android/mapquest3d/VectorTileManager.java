package com.solviren.android.mapquest3d;

import android.content.Context;
import android.os.Handler;

import com.solviren.android.fonts.FreeType;
import com.solviren.android.geo.TileInfo;
import com.solviren.android.labels.IconAtlas;
import com.solviren.android.scene.ByteBufferPool;
import com.solviren.android.scene.CurveTextPrimitives;
import com.solviren.android.scene.GeometryPrimitives;
import com.solviren.android.scene.IndexBufferPool;
import com.solviren.android.scene.LineTextPrimitives;
import com.solviren.android.scene.PointTextPrimitives;
import com.solviren.android.scene.TempVertexBufferPool;
import com.solviren.android.style.MapStyler;
import com.solviren.android.style.StyleParser;
import com.solviren.android.util.CachedDownloader;
import com.solviren.android.vectorsdk.VectorSdk;
import com.solviren.android.vectorsdk.mapprovider.MapProviderConfigDownloader;
import com.solviren.android.vectorsdk.model.mapprovider.MapProvider;
import com.solviren.android.vectorsdk.model.mapprovider.MapProviderConfig;
import com.solviren.android.vectorsdk.model.mapprovider.StyleType;
import com.solviren.android.vectorsdk.model.mapprovider.TileType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manager that determines/controlls tiles that should be rendered and provides methods to download and create vector tiles.
 */
public class VectorTileManager
{

    public enum TileStatus
    {
        UNAVAILABLE, PROCESSING, FILE_CACHE, SCENE_CACHE;
    }

    private final static String LOG_TAG = "mq.mapquest3d.vectortilemanager";

    /**
     * Android application context. Needed by the style parser.
     */
    private final Context m_context;

    private final FreeType m_freetype = new FreeType();

    // if true, scene primitives are built when a tile has loaded
    private boolean m_cacheScenePrimitives = true;

    private IconAtlas m_iconAtlas;

    private List m_listeners;

    private MapStyler m_mapStyler;

    private MapProvider mMapProvider;

    private float m_pixelDensity;

    private StyleParser m_styleParser;

    /**
     * Current style type for this Vector Tile Manager.
     */
    private StyleType mStyle = StyleType.MAP;

    /**
     * Local cache of map-generated tile data
     */
    private TileCache m_tileCache;

    /**
     * Responsible for loading all incoming tile requests into VBOs
     */
    private TileLoader m_tileLoader;

    private ByteBufferPool m_byteBufferPool;

    private IndexBufferPool m_indexBufferPool;

    private Handler m_tileHandler;

    private TempVertexBufferPool m_vertexBufferPool;

    private MapQuest3DSurfaceView m_surfaceView;

    // create headless instance of VectorTileManager for various
    // background services but without a view to load VBOs to
    VectorTileManager(Context context)
    {
        m_tileCache = new TileCache();
        m_tileLoader = new TileLoader(this, m_tileCache);
        this.mMapProvider = VectorSdk.getInstance().getDefaultMapProvider();

        m_context = context;
        // Must follow the m_context assignment, because building the style parser reads resources
        // from the context.
        loadStyle();
        m_cacheScenePrimitives = false;
        m_vertexBufferPool = new TempVertexBufferPool();
        m_byteBufferPool = new ByteBufferPool();
        m_indexBufferPool = new IndexBufferPool();
    }

    /**
     * Constructor which sets up the tile cache and instantiates the tile loader.
     * 
     * @param widget
     * @param tileConfiguration
     * @param context
     * @param provider
     */
    public VectorTileManager(MapQuest3DSurfaceView widget, TileConfiguration tileConfiguration, Context context,
            MapProvider provider)
    {
        m_surfaceView = widget;
        m_tileCache = new TileCache(tileConfiguration.sceneTileCacheSize, tileConfiguration.fileCacheSize);
        m_tileCache.setupPersistentCache(tileConfiguration.fileCacheDirectory);
        m_tileLoader = new TileLoader(this, m_tileCache);

        m_context = context;

        // The Handler binds to the creating thread's Looper, so tile notifications are posted to
        // that thread. This constructor must run on a thread that has a Looper.
        m_tileHandler = new Handler();
        this.mMapProvider = provider;
        m_vertexBufferPool = new TempVertexBufferPool();
        m_byteBufferPool = new ByteBufferPool();
        m_indexBufferPool = new IndexBufferPool();
    }

    private StyleParser createBuiltInStyleParser()
    {
        return new StyleParser("", m_context.getResources().getResourceEntryName(R.raw.style), m_context);
    }

    final StyleParser createConfigStyleParser()
    {
        return new StyleParser(getMapProviderConfig().getStyleUrl(),
                getMapProviderConfig().getStyleResourceName(mStyle), m_context);
    }

    private MapProviderConfig getMapProviderConfig()
    {
        return VectorSdk.getInstance().getMapProviderConfig(mMapProvider);
    }

    private boolean isMapProviderConfigAvailable()
    {
        return VectorSdk.getInstance().isMapProviderConfigAvailable(mMapProvider);
    }

    private boolean loadMapConfig(MapProvider provider)
    {
        // The downloader's cache directory is set before the load thread starts, so the config
        // download uses the tile cache root.
        CachedDownloader.setCacheDir(m_tileCache.getCacheRootDirectory());

        MapProviderConfigLoadThread mapConfigLoadThread = new MapProviderConfigLoadThread("MAPCONFIG_LOADER",
                m_context, provider);
        try
        {
            // join blocks the caller until the download finishes. If the wait is interrupted, it
            // is abandoned, and a missing result is treated as failure.
            mapConfigLoadThread.start();
            mapConfigLoadThread.join();
        }
        catch (InterruptedException e)
        {
            // intentionally left blank
        }
        // The provider is switched, and the style reloaded, only when a config was obtained. On
        // failure the previous provider stays.
        if (mapConfigLoadThread.isResultAvailable())
        {
            this.mMapProvider = provider;
            VectorSdk.getInstance().setMapProviderConfig(this.mMapProvider, mapConfigLoadThread.getResult());
            loadStyle();
        }
        return mapConfigLoadThread.isResultAvailable();
    }

    private void loadStyle()
    {
        StyleParser parser;

        // If there is a custom configuration downloaded, use it's style.
        // Else, use the built-in style.
        if (isMapProviderConfigAvailable())
        {
            parser = createConfigStyleParser();
        }
        else
        {
            parser = createBuiltInStyleParser();
        }
        // The style is applied as pulled from cache. The refreshed style downloaded on the other
        // thread is not applied by this call.
        parser.pullFromCache();

        if (isMapProviderConfigAvailable())
        {
            requestUpdateCachedStyleAsync();
        }
        applySavedStyleUpdate(parser);
    }

    private MapStyler mapStylerFromStyleParser(StyleParser parser)
    {
        MapStyler mapStyler;
        mapStyler = new MapStyler(parser.parseRulesFromJSON("linear"), parser.parseRulesFromJSON("area"),
                parser.parseRulesFromJSON("label"));

        mapStyler.setBackgroundColors(parser.parseBackgroundColors());
        mapStyler.setupTextureList(parser.getTextureList());
        mapStyler.setContrastOverride(parser.parseContrastOverride());

        return mapStyler;
    }

    final void notifyListeners()
    {
        // A null list is the empty state, because removeListener drops the list when the last
        // listener goes.
        if ((m_listeners == null) || (m_listeners.size() == 0))
        {
            return;
        }

        for (Iterator i = m_listeners.iterator(); i.hasNext();)
        {
            TileListener listener = (TileListener) i.next();
            listener.tilesLoaded();
        }
    }

    private void requestUpdateCachedStyleAsync()
    {
        new Thread()
        {

            @Override
            public void run()
            {
                StyleParser updatedParser = createConfigStyleParser();
                updatedParser.download();
            }
        }.start();
    }

    /**
     * Adds TileListener for this VectorTileManager.
     * 
     * @param listener
     */
    public void addListener(TileListener listener)
    {
        if (m_listeners == null)
        {
            m_listeners = new ArrayList();
        }
        m_listeners.add(listener);
        // Listeners are also registered with the tile cache, which can notify them directly.
        m_tileCache.addTileListener(listener);
    }

    /**
     * Applies the given style parser and rebuilds the map styler from it.
     * 
     * @param parser
     */
    public synchronized void applySavedStyleUpdate(StyleParser parser)
    {
        m_styleParser = parser;
        m_mapStyler = mapStylerFromStyleParser(m_styleParser);
    }

    /**
     * Changes the map provider.
     * 
     * @param provider
     * @return
     */
    public boolean changeMapProvider(MapProvider provider)
    {
        String logMsg = "Setting map provider to " + provider.name();
        boolean loadedMapConfig = loadMapConfig(provider);
        if (!loadedMapConfig)
        {
            logMsg = "Failed to get a valid map provider for " + provider.name();
        }

        // The queue and scene cache are cleared even when loading fails. The return value reports
        // whether the new provider took effect.
        m_tileLoader.clearQueue();
        m_tileCache.clear();
        return loadedMapConfig;
    }

    /**
     * Checks the status of a tile by its TileInfo. Will return one of the statuses in {@link TileStatus}.
     * 
     * @param tileInfo
     * @return
     */
    public TileStatus checkTileStatus(TileInfo tileInfo)
    {
        TileStatus status = TileStatus.UNAVAILABLE;
        // The string form of the tile is the key the loader tracks. The loader is checked first,
        // so a tile being rebuilt reports PROCESSING even if a cached copy exists.
        String key = tileInfo.toString();
        // See if it's being built, if not then it might be cached
        if (m_tileLoader.isRunning(key))
        {
            status = TileStatus.PROCESSING;
        }
        else
        {
            // Check if tile is in scene cache
            if (m_tileCache.getTile(tileInfo) != null)
            {
                status = TileStatus.SCENE_CACHE;
            }
        }
        return status;
    }

    /**
     * Clears the pending request queue
     */
    public void clearRequestQueue()
    {
        m_tileLoader.clearQueue();
    }

    void createScenePrimitives(VectorTile vectorTile)
    {
        TilePrimitives primitives = new TilePrimitives();

        // Build geometry AND textured geometry primitives from state, using
        // SceneState
        primitives.geometry = new GeometryPrimitives(vectorTile, m_mapStyler, m_vertexBufferPool, m_indexBufferPool,
                m_surfaceView.getRenderer().m_sceneState);
        // Line and curve text primitives are built only when parse counted such labels. Otherwise
        // those fields are left unset.
        if (vectorTile.m_lineLabelCount > 0)
        {
            primitives.lineText = new LineTextPrimitives(vectorTile, m_mapStyler, m_freetype, m_pixelDensity,
                    m_byteBufferPool, m_indexBufferPool);
        }

        if (vectorTile.m_curveLabelCount > 0)
        {
            primitives.curveText = new CurveTextPrimitives(vectorTile, m_mapStyler, m_freetype, m_pixelDensity,
                    m_byteBufferPool, m_indexBufferPool);
        }

        // A failure in point labels is logged and skipped, so the tile is still cached with its
        // geometry and other text. Failures above propagate to tileLoaded.
        try
        {
            if (vectorTile.getPointLabelCount() > 0)
            {
                // Build Point Label primitives
                primitives.pointText = new PointTextPrimitives(vectorTile, m_mapStyler, m_freetype, m_iconAtlas,
                        m_pixelDensity);
            }
        }
        catch (Exception e)
        {
            final String logMsg = "Error creating PointTextPrimitives: " + e.getMessage();
            e.printStackTrace();
        }

        // Adds the tile to the GL cache.
        m_tileCache.addTile(vectorTile.getTileInfo(), primitives);

        m_surfaceView.loadVBOs(primitives);
    }

    /**
     * Stops the tile loader and clears the tile cache.
     */
    public void destroy()
    {
        m_tileLoader.destroy();
        m_tileCache.clear();
    }

    /**
     * Empties the file cache on the filesystem.
     */
    public void emptyFileCache()
    {
        // The scene cache is cleared before the files are removed.
        m_tileCache.clear();
        m_tileCache.emptyFileCache();
    }

    /**
     * Spawns a collection of TilePrimitive requests.
     * 
     * @param tiles
     * @param notifyTileListeners
     */
    public void fetchTiles(java.util.List tiles, boolean notifyTileListeners)
    {
        TileInfo tileinfo;
        // The update clause calls requestTile after the body has set notifyOnLoad, so the flag is
        // set before each request. The caller's TileInfo objects are modified.
        for (Iterator it = tiles.iterator(); it.hasNext(); requestTile(tileinfo))
        {
            tileinfo = (TileInfo) it.next();
            tileinfo.notifyOnLoad = notifyTileListeners;
        }
    }

    /**
     * Gets the current size of the scene cache.
     * 
     * @return
     */
    public int getCacheSize()
    {
        return m_tileCache.getSceneCacheSize();
    }

    public MapProvider getMapProvider()
    {
        return mMapProvider;
    }

    /**
     * Gets the map styler.
     * 
     * @return
     */
    public MapStyler getMapStyler()
    {
        return m_mapStyler;
    }

    /**
     * Gets the style parser.
     * 
     * @return
     */
    public StyleParser getStyleParser()
    {
        return m_styleParser;
    }

    /**
     * Gets the tile cache.
     * 
     * @return
     */
    public TileCache getTileCache()
    {
        return m_tileCache;
    }

    public TilePrimitives getTilePrimitives(TileInfo pos)
    {
        return m_tileCache.getTile(pos);
    }

    TileType getTileType()
    {
        // The HYB style uses satellite-hybrid tiles. Every other style uses VMAP.
        switch (mStyle)
        {
        case HYB:
            return TileType.VSATHYB;
        default:
            return TileType.VMAP;
        }
    }

    /**
     * Gets the current url for a tile.
     * 
     * @param tile
     * @return
     */
    public String getTileUrl(TileInfo tile)
    {
        // Returns null until a provider config is available.
        if (isMapProviderConfigAvailable())
        {
            return getMapProviderConfig().getTileUrl(tile.tileType, tile.col, tile.row, tile.zoomLevel);
        }
        else
        {
            return null;
        }
    }

    public TempVertexBufferPool getVertexBufferPool()
    {
        return m_vertexBufferPool;
    }

    public void glReloadFreeType()
    {
        // Depends on m_styleParser, so a style must be loaded first.
        m_freetype.setup(m_styleParser, m_tileCache.getCacheRootDirectory());
    }

    /**
     * Checks if tile is still in scene cache and will not require a re-process
     * 
     * @param tileinfo
     * @return
     */
    public boolean isTileInSceneCache(TileInfo tileinfo)
    {
        return m_tileCache.getTile(tileinfo) != null;
    }

    /**
     * Destroys the current tile loader. So it will not do any more refresh requests while paused.
     */
    public void pause()
    {
        m_tileLoader.destroy();
    }

    /**
     * Remove listener from this VectorTileManager.
     * 
     * @param listener
     */
    public void removeListener(TileListener listener)
    {
        if (m_listeners != null)
        {
            m_listeners.remove(listener);
            m_tileCache.removeTileListener(listener);
            if (m_listeners.size() == 0)
            {
                m_listeners = null;
            }
        }
    }

    /**
     * Requests a tile to be loaded.
     * 
     * @param tileinfo
     * @return
     */
    public TilePrimitives requestTile(TileInfo tileinfo)
    {
        TilePrimitives tileprimitives = null;

        // Check if the request is already running, do not double request it
        // to the tile loader.
        if (!m_tileLoader.isRunning(tileinfo.toString()))
        {
            // Try to retrieve it from the tile cache
            tileprimitives = m_tileCache.getTile(tileinfo);

            // Not yet in cache? Drop a request with the tileloader
            if ((tileprimitives == null) && VectorSdk.getInstance().isMapProviderConfigAvailable(mMapProvider))
            {
                m_tileLoader.loadTile(tileinfo);
            }
        }

        return tileprimitives;
    }

    /**
     * Restarts the tile loader.
     */
    public void resume()
    {
        // If the map provider config is not available, then reload the whole thing.
        if (!VectorSdk.getInstance().isMapProviderConfigAvailable(mMapProvider))
        {
            loadMapConfig(mMapProvider);
        }
        // Restart the tile loader.
        m_tileLoader.start();
    }

    /**
     * Sanitizes tile info by loading the correct tile type for the current style type, then populating with the correct map
     * provider. Call this before requesting a tile.
     * 
     * @param tileInfo
     */
    public void sanitizeTile(TileInfo tileInfo)
    {
        // Changes the passed object in place, using the current style and provider.
        tileInfo.tileType = getTileType();
        tileInfo.mMapProvider = mMapProvider;
    }

    /**
     * Sets the icon atlas for drawing icon PointTextPrimitives.
     * 
     * @param iconAtlas
     */
    public void setIconAtlas(IconAtlas iconAtlas)
    {
        m_iconAtlas = iconAtlas;
    }

    /**
     * Sets the pixel density of the Android device.
     * 
     * @param pixelDensity
     */
    public void setPixelDensity(float pixelDensity)
    {
        m_pixelDensity = pixelDensity;
    }

    /**
     * Sets the style type for this VectorTileManager. This method will reload the tile styles so a blocking operation.
     * 
     * @param style
     */
    public void setStyleType(StyleType style)
    {
        if (style == null)
        {
            // A null style is rejected before the current style is replaced.
            throw new IllegalArgumentException();
        }
        final String logMsg = "Setting style type: " + style.name();
        this.mStyle = style;
        loadStyle();
    }

    /**
     * Triggered once a tile has completed downloading so that we can parse and cache the primitives.
     * 
     * @param tile
     */
    void tileLoaded(final VectorTile tile)
    {
        final String logMsg = "VectorTileManager.tileLoaded(): " + tile.getTileInfo().toString();
        try
        {
            // Any exception here is logged, and the listener notification below still runs.
            if (m_cacheScenePrimitives)
            {
                createScenePrimitives(tile);
            }
            m_tileLoader.finished(tile.getTileInfo().toString());
        }
        catch (final Exception e)
        {
            final String logText = "Error creating primitives: " + e.getMessage();
            e.printStackTrace();
            m_tileLoader.finished(tile.getTileInfo().toString());
        }
        // Queue up a runnable to notify m_listeners of the updated tile.
        if (m_tileHandler != null)
        {
            m_tileHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    // Skip notification for tiles that do not need it to reduce computation time.
                    if (tile.getTileInfo().notifyOnLoad)
                    {
                        notifyListeners();
                    }
                    else
                    {
                        String logSkip = "Skipping notification for tile: " + tile.getTileInfo().toString();
                    }
                }

            });
        }
        else
        {
            m_tileLoader.finished(tile.getTileInfo().toString());
        }

    }

    /**
     * Thread to download a map provider config off of the UI thread.
     */
    private static class MapProviderConfigLoadThread extends Thread
    {
        private final Context mContext;
        private final MapProvider mMapProvider;
        private MapProviderConfig mResult;

        public MapProviderConfigLoadThread(String name, Context context, MapProvider provider)
        {
            super(name);
            this.mContext = context;
            this.mMapProvider = provider;
        }

        /**
         * Gets the result of the thread's work. Use {@link #isResultAvailable()} to determine if the result is available.
         * 
         * @return
         */
        public MapProviderConfig getResult()
        {
            return mResult;
        }

        public boolean isResultAvailable()
        {
            return mResult != null;
        }

        @Override
        public void run()
        {
            MapProviderConfigDownloader mapConfigDownloader = new MapProviderConfigDownloader(mMapProvider);
            // If the download fails, the default config from the context is used. mResult can
            // still be null if neither gives a result.
            boolean success = mapConfigDownloader.download();
            if (!success)
            {
                mapConfigDownloader.loadDefaultMapProviderConfig(mContext);
            }
            mResult = mapConfigDownloader.getResult();
        }
    }
}
