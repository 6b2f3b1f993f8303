package com.solviren.android.commute;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Readies each test's sandbox for a new App (the manifest's application): TrackingService may be initialized only
 * once, and the sandbox keeps its static state from the test before, so it is cleared before App.onCreate runs
 * again. Found by Robolectric through META-INF/services.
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
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
