/*
 * Stand-in (stubs/) for the push service SDK's message handler; the push service can't be had. The app
 * extends it and gets each push message's extras.
 */
package com.garrobex.push.sdk;

import android.os.Bundle;

public class SimplePushHandler {

    public void onReceive(Bundle extras) {
    }
}
