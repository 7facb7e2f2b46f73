/*
 * Builds the foreground notification for the track at MainActivity.TRACK_NUMBER in
 * MainActivity.TRACK_LIST. It fills a compact layout and, on versions that support it, an expanded
 * layout with the title, album art and a play or pause button. It wires each button to a broadcast
 * carrying a PlayingService action, which NotificationBroadcast turns into playback controls. Each
 * call posts under the same id through startForeground, so calling createPlayingNotification again
 * after a track change or pause refreshes the one existing notification.
 */
package com.pririmex.alainalhasadroqia.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.pririmex.alainalhasadroqia.R;
import com.pririmex.alainalhasadroqia.activity.MainActivity;
import com.pririmex.alainalhasadroqia.fragment.PlayingFragment;
import com.pririmex.alainalhasadroqia.service.PlayingService;
import com.pririmex.alainalhasadroqia.utils.UtilFunctions;

import java.io.IOException;
import java.io.InputStream;

public class PlayingNotification {

    /**
     * The fixed id makes each call replace the same foreground notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 999;

    /**
     * This is static and reset by every constructor; it decides whether the expanded layout is
     * attached and updated below.
     */
    private static boolean currentVersionSupportBigNotification = false;

    private Service service;

    public PlayingNotification(PlayingService service) {
        super();
        this.service = service;

        currentVersionSupportBigNotification = UtilFunctions.currentVersionSupportBigNotification();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void createPlayingNotification() {
        // TRACK_LIST and TRACK_NUMBER must point at an existing entry, or get throws before
        // anything is shown.
        String songName = MainActivity.TRACK_LIST.get(MainActivity.TRACK_NUMBER).getTitle();

        RemoteViews simpleContentView = new RemoteViews(service.getApplicationContext().getPackageName(), R.layout.custom_notification);
        RemoteViews expandedView = new RemoteViews(service.getApplicationContext().getPackageName(), R.layout.big_notification);

        // The builder supplies only the icon and title; the custom layouts are put into the built
        // notification's fields afterwards.
        Notification notification = new NotificationCompat.Builder(service.getApplicationContext()).setSmallIcon(R.drawable.ic_notification).setContentTitle(songName).build();

        setListeners(simpleContentView);
        setListeners(expandedView);

        notification.contentView = simpleContentView;
        if (currentVersionSupportBigNotification) {
            notification.bigContentView = expandedView;
        }

        // Art is loaded from assets as roqya/<track id>.jpg (for example, roqya/7.jpg), falling
        // back to roqya/default.png. If both fail, d stays null, the cast and getBitmap throw, and
        // the outer catch lets the notification go out without art.
        try {
            Drawable d = null;
            try (InputStream art = service.getAssets().open("roqya/" + MainActivity.TRACK_LIST.get(MainActivity.TRACK_NUMBER).getId() + ".jpg")) {
                d = Drawable.createFromStream(art, null);
            } catch (IOException e) {
                try (InputStream art = service.getAssets().open("roqya/default.png")) {
                    d = Drawable.createFromStream(art, null);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, ((BitmapDrawable) d).getBitmap());
            if (currentVersionSupportBigNotification) {
                notification.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt, ((BitmapDrawable) d).getBitmap());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only one of play or pause is visible: a paused track shows play, and a playing track
        // shows pause.
        if (MainActivity.TRACK_PAUSED) {
            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            if (currentVersionSupportBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }
        } else {
            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
            if (currentVersionSupportBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
            }
        }
        notification.contentView.setTextViewText(R.id.textSongName, songName);
        if (currentVersionSupportBigNotification) {
            notification.bigContentView.setTextViewText(R.id.textSongName, songName);
        }

        // The ongoing flag stops the user from swiping the notification away while the service
        // runs in the foreground.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        service.startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Attaches click actions to one layout, and is called for both layouts. The broadcasts share
     * request code 0 but differ by action, so each button gets its own PendingIntent.
     */
    public void setListeners(RemoteViews view) {
        Intent previous = new Intent(PlayingService.NOTIFY_PREVIOUS);
        Intent delete = new Intent(PlayingService.NOTIFY_DELETE);
        Intent pause = new Intent(PlayingService.NOTIFY_PAUSE);
        Intent next = new Intent(PlayingService.NOTIFY_NEXT);
        Intent play = new Intent(PlayingService.NOTIFY_PLAY);

        // The album art opens MainActivity through the static PlayingFragment.context, which must
        // already be set when this runs.
        Intent notificationIntent = new Intent(PlayingFragment.context, MainActivity.class);
        PendingIntent intent = PendingIntent.getActivity(PlayingFragment.context, 0, notificationIntent, 0);
        view.setOnClickPendingIntent(R.id.imageViewAlbumArt, intent);

        PendingIntent pPrevious = PendingIntent.getBroadcast(service.getApplicationContext(), 0, previous, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPrevious, pPrevious);

        PendingIntent pDelete = PendingIntent.getBroadcast(service.getApplicationContext(), 0, delete, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnDelete, pDelete);

        PendingIntent pPause = PendingIntent.getBroadcast(service.getApplicationContext(), 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPause, pPause);

        PendingIntent pNext = PendingIntent.getBroadcast(service.getApplicationContext(), 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnNext, pNext);

        PendingIntent pPlay = PendingIntent.getBroadcast(service.getApplicationContext(), 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPlay, pPlay);
    }
}
