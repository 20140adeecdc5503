// Replacement for the Fetch download library (not served here): posts a progress notification for
// each download; updateNotification fills it in, and an app may override it.
package com.tonyodev.fetch2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public abstract class DefaultFetchNotificationManager {
    private static final String CHANNEL_ID = "downloads";
    private final Context mContext;

    public DefaultFetchNotificationManager(Context context) {
        mContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
    }

    /** The Fetch instance that runs under this namespace; the notifications here carry no actions that need it. */
    public abstract Fetch getFetchInstanceForNamespace(String namespace);

    void postDownloadUpdate(Download download) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
        if (download.getStatus() == Status.REMOVED) {
            manager.cancel(download.getId());
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        updateNotification(builder, new DownloadNotification(download), mContext);
        manager.notify(download.getId(), builder.build());
    }

    public void updateNotification(NotificationCompat.Builder builder, DownloadNotification notification, Context context) {
        boolean running = notification.getStatus() == Status.QUEUED || notification.getStatus() == Status.DOWNLOADING;
        builder.setSmallIcon(running ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getStatus().name())
                .setOngoing(running)
                .setProgress(running ? 100 : 0, Math.max(notification.getProgress(), 0), running && notification.getProgress() < 0);
    }
}
