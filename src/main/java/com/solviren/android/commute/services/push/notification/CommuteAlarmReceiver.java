/*
 * Clears whatever notifications the handler currently shows each time the alarm broadcast arrives,
 * reaching the handler through its shared instance, so the receiver itself keeps no state.
 */
package com.solviren.android.commute.services.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm CommuteNotificationHandler sets 3 hours after a push; the notification it
 * showed then expires.
 */
public class CommuteAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on the main thread inside onReceive, so the clearing must finish quickly.
        CommuteNotificationHandler.getInstance().clearDisplayedNotifications();
    }
}
