/*
 * Stand-in (stubs/) for the HockeyApp crash-report SDK, a service that can't be had: the listener that
 * CrashManager.register keeps. Only the member MainActivity overrides.
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener {

    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
