/*
 * Runs just before each test's application state is set up, and clears two static fields by
 * reflection. The classes are loaded through the thread's context class loader, so the changes
 * land in the copies App will use.
 */
package com.solviren.android.commute;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Readies each test's sandbox for a new App (the manifest's application): TrackingService may be initialized only
 * once, and the sandbox keeps its static state from the test before, so it and the network request queue are
 * cleared before App.onCreate runs again. Found by Robolectric through META-INF/services.
 */
public class AppTestEnvironment implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // the sandbox's own copies of the classes
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // With the instance reset to null, the next App's TrackingService initialization can run
        // again.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(loader, "tracker.TrackingService"), "instance", null);
        // a new request queue for the new App: the main looper's queue is cleared between tests, so a response
        // still to be delivered from the test before would hold its URL's later requests (Volley's waiting
        // requests) for good
        String networkHelper = "com.solviren.android.common.network.volley.NetworkHelper";
        // The field name is used exactly as it stands; setStaticField needs the exact name. The
        // field gets a new instance of the nested InitialRequestQueueSupplier, built through its
        // no-argument constructor.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(loader, networkHelper), "REQUEST_QUEUE_SUPLIER",
                ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(loader, networkHelper + "$InitialRequestQueueSupplier")));
    }
}
