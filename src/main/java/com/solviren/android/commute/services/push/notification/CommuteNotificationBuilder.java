/*
 * Builds the app's push Notification: a tap intent that opens MainActivity, collapsed and expanded
 * RemoteViews filled with an icon, title, text and current time, and sound, light and vibration
 * defaults. The icon is a symbol glyph drawn into a bitmap for the "home" and "work" destination
 * keys, falling back to the launcher icon. getBitmapFromText, which is public, renders any string
 * in the symbol typeface onto an ARGB_8888 bitmap sized by a StaticLayout.
 */
package com.solviren.android.commute.services.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.NotificationCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.solviren.android.common.util.StringUtils;
import com.solviren.android.commute.app.App;
import com.solviren.android.commute.presenter.activity.MainActivity;
import com.solviren.android.commutedev.R;

import java.util.Date;

public class CommuteNotificationBuilder {

    /**
     * Resolved once when the class loads, through App.getInstance(), so the App instance must
     * exist before this class is first used.
     */
    private static final String NOTIFICATION_TITLE = App.getInstance().getString(R.string.app_name);

    /**
     * Uses the app name as the title.
     */
    public static Notification buildNotification(Context context, String destinationKey, String notificationText) {
        return buildNotification(context, destinationKey, notificationText, NOTIFICATION_TITLE);
    }

    public static Notification buildNotification(Context context, String destinationKey, String notificationText, String notificationTitle) {
        PendingIntent pendingIntent = createPendingIntent(context);

        return createNotification(context, notificationTitle, notificationText, destinationKey, pendingIntent);
    }

    private static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private static String createCurrentTimeString(Context context) {
        return DateFormat.getTimeFormat(context).format(new Date(System.currentTimeMillis()));
    }

    private static Notification createNotification(Context context, String notificationTitle, String notificationText, String destinationKey, PendingIntent
            pendingIntent) {
        // Both layouts get identical content; only the layout resource differs.
        RemoteViews contentViewCollapsed = new RemoteViews(context.getPackageName(), R.layout.view_notification_collapsed);
        // big content view for the notification
        RemoteViews contentViewBig = new RemoteViews(context.getPackageName(), R.layout.view_notification_expanded);
        Bitmap bitmap = getBitmapForNotification(context, destinationKey);

        setupContentView(context, contentViewCollapsed, bitmap, notificationTitle, notificationText);
        setupContentView(context, contentViewBig, bitmap, notificationTitle, notificationText);
        // The builder gets only the collapsed view; the expanded one is attached to the built
        // Notification afterwards.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.launcher_icon)
                .setContent(contentViewCollapsed)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setLargeIcon(getBitmapForNotification(context, destinationKey));
        Notification notification = builder.getNotification();
        setNotificationDefaults(notification);
        // Assigned directly on the built Notification because the builder was never given an
        // expanded view.
        notification.bigContentView = contentViewBig;

        return notification;
    }

    private static PendingIntent createPendingIntent(Context context) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent first, so an intent
        // handed out for an older notification stops working.
        return PendingIntent.getActivity(context, CommuteNotificationHandler.REQUEST_CODE, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private static StaticLayout createSymbolLayout(String symbol, float size, int color, int maxIconSizePx) {
        TextPaint textPaint = createSymbolPaint(size, color);
        // The text wraps at maxIconSizePx and is centred, with line spacing multiplier 1.0, no
        // extra spacing, and font padding included in the height.
        return new StaticLayout(symbol, textPaint, maxIconSizePx, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
    }

    private static TextPaint createSymbolPaint(float size, int color) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // The symbol strings are drawn as glyphs of this app typeface, so the rendered icon
        // depends on it.
        textPaint.setTypeface(App.getInstance().getTypefaceMgr().getSymTypeface());
        textPaint.setTextSize(size);
        textPaint.setColor(color);
        return textPaint;
    }

    private static Bitmap getBitmapForNotification(Context context, String destinationKey) {
        Bitmap bitmap = null;
        // A null or blank key skips symbol drawing and falls through to the launcher icon.
        if (StringUtils.isNotBlank(destinationKey)) {
            int textSize = context.getResources().getDimensionPixelSize(R.dimen.textSzPrimaryLogo);
            int maxIconSize = context.getResources().getDimensionPixelSize(R.dimen.notification_max_icon_size);

            // Matching ignores case, so "Home" or "HOME" also picks the home symbol; any other key
            // leaves bitmap null.
            if (destinationKey.equalsIgnoreCase(Destination.HOME)) {
                // individual symbol
                int color = context.getResources().getColor(R.color.home);
                String symbol = context.getResources().getString(R.string.symHome);

                bitmap = getBitmapFromText(symbol, textSize, color, maxIconSize);
            }
            else if (destinationKey.equalsIgnoreCase(Destination.WORK)) {
                // individual symbol
                int color = context.getResources().getColor(R.color.work);
                String symbol = context.getResources().getString(R.string.symWork);

                bitmap = getBitmapFromText(symbol, textSize, color, maxIconSize);
            }
        }
        // Reached with null for unknown or blank keys, so the notification image is never left
        // empty.
        if (bitmap == null) {

            // use default app logo
            bitmap = getBitmapFromDrawable(context, R.drawable.launcher_icon);
        }

        return bitmap;
    }

    private static Bitmap getBitmapFromDrawable(Context context, int resId) {

        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap getBitmapFromText(String symbol, float size, int color, int maxIconSizePx) {

        Bitmap result;
        StaticLayout symbolLayout = createSymbolLayout(symbol, size, color, maxIconSizePx);

        // The width is always maxIconSizePx, because that is the layout width. The height is the
        // laid-out text height, so a symbol that wraps onto two lines gives a taller bitmap.
        Bitmap workingBitmap = createBitmap(symbolLayout.getWidth(), symbolLayout.getHeight());
        result = workingBitmap;

        Canvas canvas = new Canvas(result);
        symbolLayout.draw(canvas);

        return result;
    }

    private static void setNotificationDefaults(Notification notification) {
        // OR-ing adds these defaults to whatever the builder already set, without clearing other
        // bits.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // hide when tapped
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
    }

    /**
     * Fills both layouts through the same view ids, so both XML layouts must define
     * notification_image, notification_title, notification_text and notification_time.
     */
    private static void setupContentView(Context context, RemoteViews contentView, Bitmap bitmap, String title, String text) {
        contentView.setImageViewBitmap(R.id.notification_image, bitmap);
        contentView.setTextViewText(R.id.notification_title, title);
        contentView.setTextViewText(R.id.notification_text, text);
        // The time is taken at build time, formatted with the device's locale and 12/24-hour
        // setting.
        contentView.setTextViewText(R.id.notification_time, createCurrentTimeString(context));
    }

    /**
     * Compared ignoring case against the push's destination key.
     */
    private static final class Destination {
        public static final String WORK = "work";
        public static final String HOME = "home";
    }
}
