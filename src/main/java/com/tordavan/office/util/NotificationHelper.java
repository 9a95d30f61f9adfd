/*
 * Builds and posts status-bar notifications through NotificationManager under the one id given at
 * construction, so each post replaces the previous one from the same helper. Both public methods
 * use createBuilder for the shared fields, the sound, vibration and light defaults, and
 * auto-cancel. Each then adds a style: big text for long content, or inbox lines with a large icon
 * drawn from a drawable resource.
 */
package com.tordavan.office.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * @function：发送状态栏通知，同一个通知 id 的新通知会替换旧通知
 */
public class NotificationHelper {

    private final Context context;
    private final int notificationId;
    private final NotificationManager notificationManager;

    public NotificationHelper(Context context, int notificationId) {
        this.context = context;
        this.notificationId = notificationId;
        // Fetched once; every post goes through it.
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 普通多行文本通知
     */
    public void notify_normail_moreline(PendingIntent pi, int smallIcon, String ticker, String title,
                                        String content, boolean sound, boolean vibrate, boolean light) {
        NotificationCompat.Builder builder = createBuilder(pi, smallIcon, ticker, title, content, sound, vibrate, light);
        // When expanded, BigTextStyle shows the full content under the title; when collapsed, the
        // plain content text is used.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content).setBigContentTitle(title));
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * 收件箱样式通知：textList 每一项一行
     */
    public void notify_mailbox(PendingIntent pi, int smallIcon, int largeIcon, ArrayList<String> textList,
                               String ticker, String title, String content, boolean sound, boolean vibrate, boolean light) {
        NotificationCompat.Builder builder = createBuilder(pi, smallIcon, ticker, title, content, sound, vibrate, light);
        // The large icon resource is drawn into a Bitmap because setLargeIcon takes a Bitmap.
        builder.setLargeIcon(drawableToBitmap(largeIcon));
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        // textList must not be null; each entry becomes one line of the expanded view.
        for (String text : textList) {
            inboxStyle.addLine(text);
        }
        builder.setStyle(inboxStyle);
        notificationManager.notify(notificationId, builder.build());
    }

    private NotificationCompat.Builder createBuilder(PendingIntent pi, int smallIcon, String ticker, String title,
                                                     String content, boolean sound, boolean vibrate, boolean light) {
        // 声音、震动、呼吸灯分别由三个开关决定
        int defaults = 0;
        // For example, sound and light on with vibrate off gives DEFAULT_SOUND | DEFAULT_LIGHTS,
        // so the default sound plays and the light flashes with no vibration.
        if (sound) defaults |= Notification.DEFAULT_SOUND;
        if (vibrate) defaults |= Notification.DEFAULT_VIBRATE;
        if (light) defaults |= Notification.DEFAULT_LIGHTS;
        // setAutoCancel removes the notification when it is tapped, and setWhen stamps it with the
        // current time.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pi)
                .setWhen(System.currentTimeMillis())
                .setDefaults(defaults)
                .setAutoCancel(true);
    }

    private Bitmap drawableToBitmap(int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // The bitmap takes the drawable's intrinsic size, so the drawable must have a positive
        // intrinsic width and height.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole canvas, so the drawable fills the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
