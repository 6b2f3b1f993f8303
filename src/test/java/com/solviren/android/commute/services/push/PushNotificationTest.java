/*
 * Pushes a message through the app the way a GCM delivery arrives, then follows it to the end. The
 * broadcast reaches the app's receiver, which starts CommuteNotificationService. The test runs
 * that service itself, waits for the notification, reads its inflated layout and fires its content
 * intent. Last, it fires the expiry alarm the service scheduled. The order matters, since each
 * step consumes what the one before queued on the shadow application, notification manager or
 * alarm manager.
 */
package com.solviren.android.commute.services.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviren.android.commute.presenter.activity.MainActivity;
import com.solviren.android.commute.services.push.notification.CommuteNotificationService;
import com.solviren.android.commutedev.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * Robolectric's application; started services, started activities and scheduled alarms are all
     * recorded on its shadows, which the assertions read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPushShowsThePlacesNotificationThatOpensTheAppUntilTheAlarmClearsIt() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // as the push service sends it to the app's GCM receiver
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        // The category must be the app's package name; the "message" extra comes back as the
        // notification text and "place" chooses the work symbol checked below.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "Leave now to be at work by 8:55").putExtra("place", "work"));
        // Broadcasts are delivered on the main looper, so it must be idled before the started
        // service is looked up, or no service intent would be recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records startService rather than running it, so the intent is taken here and
        // the service is started by hand with the same extras.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CommuteNotificationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(CommuteNotificationService.class, service).create().startCommand(0, 1);
        // Polls every 10 ms for at most 500 rounds, about 5 s, and stops as soon as any
        // notification exists, so a notification posted after startCommand returns is still seen.
        for (int i = 0; i < 500 && shadowOf(notifications).size() == 0; i++) {
            Thread.sleep(10);
        }

        // 101 is the id the notification is posted under; the same id is looked up at the end to
        // show the alarm removed it.
        Notification notification = shadowOf(notifications).getNotification(101);
        // Applying the RemoteViews to the app with no parent inflates a real view tree whose text
        // and image can be read.
        View shown = notification.contentView.apply(app, null);
        assertEquals("Leave now to be at work by 8:55", ((TextView) shown.findViewById(R.id.notification_text)).getText());
        assertEquals("Commute", ((TextView) shown.findViewById(R.id.notification_title)).getText());
        // the work symbol drawn at the icon size, not the launcher icon
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.notification_max_icon_size),
                ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.notification_image)).getDrawable()).getBitmap().getWidth());

        // Sending the content intent records an activity start on the shadow application instead
        // of launching anything.
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ShadowAlarmManager.ScheduledAlarm expiry = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // Robolectric's clock does not move on its own, so the trigger must equal now plus exactly
        // 3 h, 10,800,000 ms, on the elapsed-realtime clock.
        assertEquals(SystemClock.elapsedRealtime() + TimeUnit.HOURS.toMillis(3), expiry.triggerAtTime);
        // Firing the alarm's PendingIntent queues a broadcast; the looper is idled so it runs and
        // cancels the notification before the null check.
        expiry.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(101));
    }
}
