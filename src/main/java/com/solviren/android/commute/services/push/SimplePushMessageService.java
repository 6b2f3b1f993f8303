/*
 * Registers the device with the SimplePush SDK on a background thread, tagging it with the user
 * id. It picks sandbox or production mode from the build and package, then sets tags and
 * registers. All SDK calls go through getSimplePush, which returns the shared CommuteSimplePush
 * instance.
 */
package com.solviren.android.commute.services.push;

import android.content.Context;
import android.os.AsyncTask;

import com.garrobex.push.sdk.CommuteSimplePush;
import com.garrobex.push.sdk.SimplePush;
import com.garrobex.push.sdk.SimplePushUtil;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SimplePushMessageService implements CloudMessageService {

    @Override
    public void registerUser(final Context context, String userId) {
        // A null, empty or whitespace-only userId returns without starting the background work, so
        // nothing is registered.
        if (StringUtils.isNotBlank(userId)) {

            // The user id becomes the single push tag, so a push addressed to that tag reaches
            // this device.
            final List<String> tags = Arrays.asList(userId);
            // Runs on AsyncTask's shared thread pool, so the method returns before registration
            // finishes and callers get no result or error.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (SimplePushUtil.isDebuggable(context)) {
                        // Sandbox is on only for a debuggable build whose package is the dev
                        // package. A debuggable build under any other package name gets false.
                        getSimplePush().setSandbox("com.solviren.android.commutedev".equals(context.getPackageName()));
                    }
                    else {
                        getSimplePush().setSandbox(false);
                    }

                    // Tags must be set before register so they are part of that registration.
                    getSimplePush().setTags(tags);
                    getSimplePush().register();
                }
            });
        }
    }

    /**
     * Package-private and final; every call returns CommuteSimplePush.getInstance(), so all three
     * calls in run act on one SDK object.
     */
    final SimplePush getSimplePush() {
        return CommuteSimplePush.getInstance();
    }


    @Override
    public void unregister(Context context) {

    }
}
