/*
 * Stand-in (stubs/) for the push service SDK's client; the push service can't be had. Registration
 * records what it is given and sends nothing. Only the members the app calls.
 */
package com.garrobex.push.sdk;

import java.util.ArrayList;
import java.util.List;

public class SimplePush {

    boolean sandbox;
    List<String> tags = new ArrayList<String>();
    boolean registered;
    SimplePushHandler handler;

    /**
     * Registers against the service's development environment instead of production.
     */
    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    /**
     * The tags the service can address this device by.
     */
    public void setTags(List<String> tags) {
        this.tags = new ArrayList<String>(tags);
    }

    public void register() {
        registered = true;
    }
}
