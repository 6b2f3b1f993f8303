/*
 * Calls the launcher's static startFreePorts reflectively through the system class loader, and
 * reports any reflective failure as an IllegalStateException.
 */
package com.solviren.android.commute;

/**
 * Test helper: makes sure the local stand-in servers (stubs/servers/java: commute 8701, weather
 * 8702, reverse geocode 8703, search-ahead 8704, map tiles 8705) answer, starting in this JVM those
 * whose ports are free. The launcher is loaded through the system class loader, so the servers run
 * outside Robolectric's sandbox, once for all tests, on the real clock.
 */
public final class LocalServers {

    private LocalServers() {
    }

    public static void ensureStarted() {
        try {
            // invoke takes null because the method is static. An exception thrown inside it
            // arrives wrapped in InvocationTargetException, a ReflectiveOperationException, so it
            // is reported the same way.
            ClassLoader.getSystemClassLoader().loadClass("com.solviren.stubs.servers.Launcher")
                    .getMethod("startFreePorts").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("local servers did not start", e);
        }
    }
}
