/*
 * Handles incoming push bundles as the SimplePush handler. Each non-null bundle becomes a
 * notification, built from its "message" and "place" extras and posted under a fixed id. An alarm
 * is then set to broadcast to CommuteAlarmReceiver three hours later. The single shared instance
 * is obtained through getInstance, and clearDisplayedNotifications removes the posted notification
 * by the same id.
 */
package com.solviren.android.commute.services.push.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.garrobex.push.sdk.SimplePushHandler;
import com.solviren.android.commute.app.App;

import java.util.concurrent.TimeUnit;

public class CommuteNotificationHandler extends SimplePushHandler {

    /**
     * A fixed id, so each new push replaces the previous notification rather than adding another.
     */
    public static final int NOTIFICATION_ID = 101;
    /**
     * Shared with CommuteNotificationBuilder as the request code of the notification's activity
     * PendingIntent.
     */
    public static final int REQUEST_CODE = 100;

    private static final CommuteNotificationHandler INSTANCE = new CommuteNotificationHandler();
    /**
     * 3 hours, which is 10,800,000 ms.
     */
    private static final long NOTIFICATION_DURATION_MS = TimeUnit.HOURS.toMillis(3);

    private Notification buildNotificationFromBundle(Bundle extras) {

        return CommuteNotificationBuilder.buildNotification(App.getInstance(), getDestinationKeyFromBundle(extras), getMessageFromBundle(extras));
    }

    private void displayNotification(Notification notification) {

        NotificationManager notificationManager = getNotificationManager();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private AlarmManager getAlarmManager() {

        return (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
    }

    private String getDestinationKeyFromBundle(Bundle data) {
        return data.getString(Extra.DESTINATION_KEY);
    }

    public static CommuteNotificationHandler getInstance() {
        return INSTANCE;
    }

    private String getMessageFromBundle(Bundle data) {
        return data.getString(Extra.MESSAGE);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void scheduleNotificationExpiration() {
        Intent alarmIntent = new Intent(App.getInstance(), CommuteAlarmReceiver.class);
        // Flags 0 reuse a matching existing PendingIntent, and set replaces any alarm already
        // scheduled for it. So each push restarts the timer: pushes at 0 h and 1 h leave one
        // broadcast at 4 h elapsed.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(App.getInstance(), REQUEST_CODE, alarmIntent, 0);

        AlarmManager alarmManager = getAlarmManager();
        // ELAPSED_REALTIME counts from boot, including sleep, and does not wake the device; an
        // alarm due during sleep is delivered when the device next wakes.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + NOTIFICATION_DURATION_MS, pendingIntent);
    }

    public void clearDisplayedNotifications() {
        NotificationManager notificationManager = getNotificationManager();
        // Cancels by NOTIFICATION_ID, the only id this class posts under.
        notificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    public void onReceive(Bundle pushBundle) {

        // The superclass handler runs first for every bundle, including null.
        super.onReceive(pushBundle);

        // A null bundle gets no notification and no alarm.
        if (pushBundle != null) {

            Notification notification = buildNotificationFromBundle(pushBundle);
            displayNotification(notification);
            scheduleNotificationExpiration();

        }


    }

    private static class Extra {
        public static final String MESSAGE = "message";
        /**
         * The destination key arrives under "place" and is matched against "home" or "work" by the
         * builder.
         */
        public static final String DESTINATION_KEY = "place";
    }
}
