/*
 * Shows an ongoing progress notification for one track's download. The constructor prepares a
 * builder with the track title and a "downloading" text. createDownloadNotification posts it at 0
 * percent, onProgressUpdate reposts it with a new value, and cancelDownloadNotification removes
 * it. All three use the track id as the notification id, so each track has one entry that reposts
 * replace in place.
 */
package com.pririmex.alainalhasadroqia.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.pririmex.alainalhasadroqia.R;
import com.pririmex.alainalhasadroqia.model.Track;

public class DownloadNotification
{
    private Context context;
    private Track track;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager notificationManager;


    public DownloadNotification(Context context, Track track)
    {
        this.context = context;
        this.track = track;
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);

        mBuilder.setContentTitle(track.getTitle())
                .setContentText(context.getResources().getString(R.string.downloading))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOngoing(true);
    }

    public void createDownloadNotification()
    {
        mBuilder.setProgress(100, 0, false);
        notificationManager.notify(track.getId().intValue(), mBuilder.build());
    }

    public void onProgressUpdate(Integer value)
    {
        // The maximum is fixed at 100, so value must be a percentage.
        mBuilder.setProgress(100, value, false);
        notificationManager.notify(track.getId().intValue(), mBuilder.build());
    }

    public void cancelDownloadNotification()
    {
        notificationManager.cancel(track.getId().intValue());
    }
}
