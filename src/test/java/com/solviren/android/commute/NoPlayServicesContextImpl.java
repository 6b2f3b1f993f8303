/*
 * Replaces Robolectric's ContextImpl shadow so that bindService refuses intents addressed to one
 * package and otherwise behaves as before.
 */
package com.solviren.android.commute;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The test machine as a device without Play Services: binding to a Play Services service fails (Robolectric would
 * otherwise connect it with a null binder). App.onCreate starts the metrics' ad id fetch, which binds one.
 * Set for all tests in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class NoPlayServicesContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        // The literal is compared first, so an intent with no package is not refused. For a
        // refused intent, super is never called, so the connection is never registered, and false
        // tells the caller that binding failed.
        return !"com.google.android.gms".equals(service.getPackage()) && super.bindService(service, connection, flags);
    }
}
