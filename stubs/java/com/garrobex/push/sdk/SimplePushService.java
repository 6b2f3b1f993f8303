/*
 * Stand-in (stubs/) for the push service SDK's message service; the push service can't be had. Delivery
 * works: a push broadcast reaching one of the app's Receivers is handed to the app's SimplePushService,
 * which hands its extras to the handler set through CommuteSimplePush.setHandler.
 */
package com.garrobex.push.sdk;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class SimplePushService extends IntentService {

    public SimplePushService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SimplePushHandler handler = CommuteSimplePush.getInstance().handler;
        if (handler != null) {
            handler.onReceive(intent.getExtras());
        }
    }

    /**
     * The app declares its receivers as subclasses nested in its SimplePushService subclass; the push
     * goes on to that service.
     */
    public static class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            context.startService(new Intent(intent).setClass(context, getClass().getEnclosingClass()));
        }
    }
}
