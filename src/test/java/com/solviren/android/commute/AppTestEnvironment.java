package com.solviren.android.commute;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Readies each test's sandbox for a new App (the manifest's application): TrackingService may be initialized only
 * once, and the sandbox keeps its static state from the test before, so it and the network request queue are
 * cleared before App.onCreate runs again. Found by Robolectric through META-INF/services.
 */
public class AppTestEnvironment implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            // the sandbox's own copy of the class
            Class<?> trackingService = Class.forName("tracker.TrackingService", true,
                    Thread.currentThread().getContextClassLoader());
            Field instance = trackingService.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // a new request queue for the new App: the main looper's queue is cleared between tests, so a response
            // still to be delivered from the test before would hold its URL's later requests (Volley's waiting
            // requests) for good
            Class<?> networkHelper = Class.forName("com.solviren.android.common.network.volley.NetworkHelper", true,
                    Thread.currentThread().getContextClassLoader());
            Field supplier = networkHelper.getDeclaredField("REQUEST_QUEUE_SUPLIER");
            supplier.setAccessible(true);
            Constructor<?> initial = Class.forName(networkHelper.getName() + "$InitialRequestQueueSupplier", true,
                    networkHelper.getClassLoader()).getDeclaredConstructor();
            initial.setAccessible(true);
            supplier.set(null, initial.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
