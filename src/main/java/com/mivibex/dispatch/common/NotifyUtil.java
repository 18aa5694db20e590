package com.mivibex.dispatch.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Shows and clears one status bar notification, identified by the ID given at construction.
 */
public class NotifyUtil {
    private static final String NOTIF_CHANNEL_ID = "com.mivibex.mcu.message";
    private Context context;
    private int notifyId;
    private NotificationManager notificationManager;

    public NotifyUtil(Context context, int notifyId) {
        this.context = context;
        this.notifyId = notifyId;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 悬挂式通知：点击后打开 pendingIntent，点击即消失
     *
     * @param sound   是否响铃
     * @param vibrate 是否振动
     * @param lights  是否闪灯
     */
    public void notify_HeadUp(PendingIntent pendingIntent, int smallIcon, String ticker, String title,
                              String content, boolean sound, boolean vibrate, boolean lights) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIF_CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        int defaults = 0;
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (lights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIF_CHANNEL_ID, "Messages",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(notifyId, builder.build());
    }

    public void clear() {
        notificationManager.cancel(notifyId);
    }
}
