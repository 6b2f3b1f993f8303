/*
 * Push service that names itself after its class and, on construction, installs the shared
 * CommuteNotificationHandler as the SimplePush handler. CommuteSimplePush.getInstance() runs first
 * so the instance exists before setHandler. It also declares two empty Receiver subclasses.
 */
package com.solviren.android.commute.services.push.notification;

import com.garrobex.push.sdk.CommuteSimplePush;
import com.garrobex.push.sdk.SimplePushService;

public class CommuteNotificationService extends SimplePushService {

    private static final String TAG = CommuteNotificationService.class.getSimpleName();

    public CommuteNotificationService() {
        super(TAG);

        CommuteSimplePush.getInstance();
        CommuteSimplePush.setHandler(CommuteNotificationHandler.getInstance());
    }

    public static class GcmReceiver extends SimplePushService.Receiver {

    }

    public static class AdmReceiver extends SimplePushService.Receiver {

    }
}
