/*
 * The Application entry point. In onCreate it builds the shared Prefs and TypefaceMgr, starts
 * networking and tracking, and exposes itself through a static instance. Map provider data is
 * always read from VectorSdk; loadMapProviderConfigAsync fetches the config on its own thread,
 * stores it in VectorSdk and then reports back on the main thread. Version name and code come from
 * the package manager, and the build hash from resources.
 */
package com.solviren.android.commute.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.solviren.android.common.network.volley.NetworkHelper;
import com.solviren.android.commute.services.sdk.TrackingSdkService;
import com.solviren.android.commute.tracking.TrackingEventLogger;
import com.solviren.android.commutedev.R;
import com.solviren.android.vectorsdk.VectorSdk;
import com.solviren.android.vectorsdk.mapprovider.MapProviderConfigDownloader;
import com.solviren.android.vectorsdk.model.mapprovider.MapProvider;
import com.solviren.android.vectorsdk.model.mapprovider.MapProviderConfig;

import java.util.Arrays;

import tracker.MetricsTracker;
import tracker.Tracker;
import tracker.TrackingService;

/**
 * The application: holds the preferences and fonts, starts the network queue and tracking, and loads the map
 * provider config for the screens that need its URLs and API key.
 */
public class App extends Application {

    /**
     * Called on the main thread once the map provider config has loaded.
     */
    public interface MapProviderConfigLoadCallback {
        void onLoaded(MapProviderConfig config);
    }

    /**
     * Null until onCreate runs; set once there and never cleared.
     */
    private static App sInstance;

    private Prefs mPrefs;
    private TypefaceMgr mTypefaceMgr;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: UiProperties and the font views read it while the first activity is built.
        sInstance = this;
        // Both are built once here, so every getPrefs and getTypefaceMgr call returns the same
        // instance.
        mPrefs = new Prefs(this);
        mTypefaceMgr = new TypefaceMgr(getAssets());

        NetworkHelper.init(this);
        TrackingService.initialize(Arrays.<Tracker>asList(MetricsTracker.create(this), new TrackingEventLogger()));
        TrackingSdkService.getInstance().initialize();
    }

    public Prefs getPrefs() {
        return mPrefs;
    }

    public TypefaceMgr getTypefaceMgr() {
        return mTypefaceMgr;
    }

    public MapProvider getMapProvider() {
        return VectorSdk.getInstance().getDefaultMapProvider();
    }

    /**
     * @return the config of the default map provider, or null until one has loaded.
     */
    public MapProviderConfig getMapProviderConfig() {
        return VectorSdk.getInstance().getDefaultMapProviderConfig();
    }

    /**
     * Downloads the default provider's config off the main thread, falling back to the bundled one, hands it to
     * VectorSdk and calls back on the main thread with the config VectorSdk then holds.
     */
    public void loadMapProviderConfigAsync(final MapProviderConfigLoadCallback callback) {
        // Read on the calling thread before the worker starts, so the config is stored for the
        // provider that was the default when the call was made.
        final MapProvider provider = getMapProvider();
        // Bound to the main looper, so the callback runs on the main thread whichever thread calls
        // this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each call starts its own MAPCONFIG_LOADER thread; overlapping calls each fetch a config
        // and each store it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MapProviderConfigDownloader downloader = new MapProviderConfigDownloader(provider);
                // If the download fails, the config bundled with the app is loaded instead; either
                // way, getResult supplies what is handed to VectorSdk.
                if (!downloader.download()) {
                    downloader.loadDefaultMapProviderConfig(App.this);
                }
                VectorSdk.getInstance().setMapProviderConfig(provider, downloader.getResult());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the config back through getMapProviderConfig, so the callback gets
                        // VectorSdk's default provider config at the moment this posted task runs,
                        // not the downloader's result directly.
                        callback.onLoaded(getMapProviderConfig());
                    }
                });
            }
        }, "MAPCONFIG_LOADER").start();
    }

    public int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * @return the hash of the source the build was made from.
     */
    public String getHash() {
        return getString(R.string.build_hash);
    }

    private PackageInfo getPackageInfo() {
        try {
            // Flags 0 ask for no extra package data; versionCode and versionName are filled in
            // regardless.
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always installed
            throw new IllegalStateException(e);
        }
    }
}
