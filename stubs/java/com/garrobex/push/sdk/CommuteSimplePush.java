/*
 * Stand-in (stubs/) for the push service SDK's holder of the app's client and message handler; the push
 * service can't be had. Only the members the app calls.
 */
package com.garrobex.push.sdk;

public final class CommuteSimplePush {

    private static final SimplePush INSTANCE = new SimplePush();

    private CommuteSimplePush() {
    }

    public static SimplePush getInstance() {
        return INSTANCE;
    }

    /**
     * The handler that SimplePushService hands each push message to.
     */
    public static void setHandler(SimplePushHandler handler) {
        INSTANCE.handler = handler;
    }
}
