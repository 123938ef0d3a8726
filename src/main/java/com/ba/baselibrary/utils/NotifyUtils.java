/*
 * Keeps one builder and one id, so every post replaces the same notification. The constructor sets
 * the channel and alert defaults, notify_progress fills in the content and posts it, setProgress
 * reposts with a new bar, and clear removes it. notify_progress goes first, so later progress
 * posts carry its icon and text.
 */
package com.ba.baselibrary.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * One notification with a progress bar, on its own channel from Android O on.
 */
public class NotifyUtils {
    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;
    private final int notifyId;

    /**
     * @param sound   whether the notification plays a sound
     * @param vibrate whether it vibrates
     * @param lights  whether it flashes the lights
     */
    public NotifyUtils(Context context, String channelId, String channelName, int notifyId,
                       boolean sound, boolean vibrate, boolean lights) {
        this.notifyId = notifyId;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, the channel rather than the builder defaults decides vibration
            // and lights; setSound(null, null) silences it when sound is false.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(vibrate);
            channel.enableLights(lights);
            if (!sound) channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        // Before O, these flags do the same job: sound and lights on with vibrate off gives
        // DEFAULT_SOUND | DEFAULT_LIGHTS.
        int defaults = (sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0)
                | (lights ? Notification.DEFAULT_LIGHTS : 0);
        // Alerting only once keeps each progress repost from sounding or vibrating again.
        builder = new NotificationCompat.Builder(context, channelId).setDefaults(defaults).setOnlyAlertOnce(true);
    }

    public void notify_progress(PendingIntent pendingIntent, int smallIcon, String ticker, String title, String content) {
        // Ongoing, so the user cannot swipe it away; clear() removes it.
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(true);
        manager.notify(notifyId, builder.build());
    }

    public void setProgress(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
        manager.notify(notifyId, builder.build());
    }

    public void clear() {
        manager.cancel(notifyId);
    }
}
