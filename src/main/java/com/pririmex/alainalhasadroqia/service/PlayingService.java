/*
 * Background service that plays the track at MainActivity.TRACK_NUMBER, using its downloaded file
 * when the file exists and otherwise streaming its URL while online. onStartCommand plays the
 * track, then installs two handlers into MainActivity statics, one to play a new track and one to
 * play or pause. When a player is prepared, it stores the duration and starts playback through
 * togglePlayPause, which also starts a one-second timer whose ticks send progress to
 * MainActivity.PROGRESSBAR_HANDLER. The static player and timer are shared by the service,
 * changeSeekBar and the call-state listener, and onDestroy releases all three.
 */
package com.pririmex.alainalhasadroqia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.pririmex.alainalhasadroqia.AudioApplication;
import com.pririmex.alainalhasadroqia.R;
import com.pririmex.alainalhasadroqia.activity.MainActivity;
import com.pririmex.alainalhasadroqia.controls.Controls;
import com.pririmex.alainalhasadroqia.fragment.PlayingFragment;
import com.pririmex.alainalhasadroqia.model.Track;
import com.pririmex.alainalhasadroqia.notification.PlayingNotification;
import com.pririmex.alainalhasadroqia.utils.TrackService;
import com.pririmex.alainalhasadroqia.utils.UtilFunctions;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PlayingService extends Service {

    /**
     * Null whenever no player exists; changeSeekBar uses it directly, so it is static.
     */
    private static MediaPlayer mp;
    private static Timer timer;
    /**
     * A single task per service instance; a TimerTask can be scheduled only once, which is why
     * togglePlayPause checks for an existing timer.
     */
    private ProgressTask progressTask = new ProgressTask();
    /**
     * Each action is the package name plus a suffix, so ".play" becomes "<package>.play".
     */
    public static final String NOTIFY_PREVIOUS = getNotifyString(".previous");
    public static final String NOTIFY_DELETE = getNotifyString(".delete");
    public static final String NOTIFY_PAUSE = getNotifyString(".pause");
    public static final String NOTIFY_PLAY = getNotifyString(".play");
    public static final String NOTIFY_NEXT = getNotifyString(".next");
    private PlayingNotification playingNotification;

    /**
     * The constants above call this during class initialization, so the application context must
     * already be available when the class is loaded.
     */
    public static String getNotifyString(String string) {
        return AudioApplication.getAppContext().getPackageName() + string;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {

        playingNotification = new PlayingNotification(this);
        TelephonyManager mgr = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            // Registered here and removed with LISTEN_NONE in onDestroy.
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        super.onCreate();
    }

    private void initMediaPlayer(String playPath) {
        // Releasing first means at most one player exists at a time.
        releasePlayer();
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mp.setDataSource(playPath);
            // prepareAsync returns at once; playback starts later in onPrepared.
            mp.prepareAsync();
            mp.setOnPreparedListener(new OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer player) {

                    // The duration is saved on the track because changeSeekBar converts
                    // percentages using this stored value.
                    MainActivity.TRACK_LIST.get(MainActivity.TRACK_NUMBER).setDuration(player.getDuration());
                    MainActivity.TRACK_LIST.get(MainActivity.TRACK_NUMBER).save();
                    PlayingFragment.textDuration.setText(UtilFunctions.getDuration(MainActivity.TRACK_LIST.get(MainActivity.TRACK_NUMBER).getDuration().intValue()));

                    player.setOnCompletionListener(new OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer completedPlayer) {
                            // When a track ends, Controls moves playback to the next track.
                            Controls.getInstance().nextControl(getApplicationContext());
                        }
                    });

                    // A freshly prepared player is not playing, so this starts it; it is paused
                    // again at once if TRACK_PAUSED is set.
                    togglePlayPause();

                }

            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // If the list is empty, the tracks are loaded from the database before they are indexed.
        if (MainActivity.TRACK_LIST.size() == 0) {
            MainActivity.TRACK_LIST = TrackService.getAllTracks();
        }
        // TRACK_NUMBER must be a valid index into the list.
        Track track = MainActivity.TRACK_LIST.get(MainActivity.TRACK_NUMBER);

        playSong(track);
        playingNotification.createPlayingNotification();

        // Replaced on every start command. The message content is ignored, and the current
        // TRACK_NUMBER is read when the message is handled.
        MainActivity.TRACK_CHANGE_HANDLER = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                Track track = MainActivity.TRACK_LIST.get(MainActivity.TRACK_NUMBER);
                playingNotification.createPlayingNotification();
                try {
                    playSong(track);
                    PlayingFragment.changeUI();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false lets the Handler also run its own handleMessage, which does
                // nothing here.
                return false;
            }
        });

        MainActivity.PLAY_PAUSE_HANDLER = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                // obj must be a String. A "pause" command always ends paused, because
                // togglePlayPause pauses again whenever TRACK_PAUSED is true. A "play" command
                // flips the current state: a playing track is paused and a paused one is started.
                String command = (String)msg.obj;
                if (mp != null) {
                    if (command.equalsIgnoreCase(getResources().getString(R.string.play)))
                        MainActivity.TRACK_PAUSED = false;
                    else if (command.equalsIgnoreCase(getResources().getString(R.string.pause)))
                        MainActivity.TRACK_PAUSED = true;
                    playingNotification.createPlayingNotification();

                    togglePlayPause();
                    PlayingFragment.changeButton();
                }
                return false;
            }
        });

        // If the system kills the service, it may recreate it with a null intent; this method
        // never reads the intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // The next service builds its own timer in togglePlayPause and listens again in onCreate.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    private void releasePlayer() {
        if (mp != null) {
            // The player is stopped, reset and released in that order, then nulled so the handlers
            // and changeSeekBar see that no player exists.
            mp.stop();
            mp.reset();
            mp.release();
            mp = null;
        }
    }

    private void playSong(Track track) {

        String playPath = null;
        // A local file is preferred. If it is gone, the track loses its path and is streamed from
        // its URL, or, offline, nothing plays.
        if (checkTrackDownloaded(track)) {
            playPath = track.getPath();

            File file = new File(playPath);

            if (!file.exists()) {

                // updateTrack also clears the download flag, so the track is treated as not
                // downloaded from now on.
                track.setPath("");
                TrackService.updateTrack(track);

                if (UtilFunctions.checkInternetConnection(this)) {
                    playPath = track.getUrl();
                } else {
                    // Offline with a missing file, the service stops itself.
                    playPath = null;
                    Toast.makeText(this, getResources().getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
                    try {
                        PlayingFragment.linearLayoutPlayingSong.setVisibility(View.GONE);
                        Intent playIntent = new Intent(this, PlayingService.class);
                        stopService(playIntent);
                    } catch (Exception e) {
                        Intent playIntent = new Intent(this, PlayingService.class);
                        stopService(playIntent);
                    }
                }
            }

        } else {
            if (UtilFunctions.checkInternetConnection(this)) {
                playPath = track.getUrl();
            } else {
                // Unlike the branch above, the service keeps running here.
                Toast.makeText(this, getResources().getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
                PlayingFragment.linearLayoutPlayingSong.setVisibility(View.GONE);
            }
        }

        // A null or empty path leaves any current player untouched.
        if (playPath != null && !playPath.equals(""))
            initMediaPlayer(playPath);
    }

    private boolean checkTrackDownloaded(Track track) {
        // A track counts as downloaded only when its path is non-null and non-empty.
        return !(track.getPath() == null || track.getPath().equals(""));
    }

    private void togglePlayPause() {

        // Callers must ensure mp is non-null.
        if (mp.isPlaying()) {
            mp.pause();
        } else {
            mp.start();
            // The timer is created once per service and keeps ticking for later tracks.
            if (timer == null) {
                timer = new Timer();
                // The first tick runs immediately, and later ticks run every 1000 ms.
                timer.scheduleAtFixedRate(progressTask, 0, 1000);
            }
            PlayingFragment.pauseIB.setVisibility(View.VISIBLE);
            PlayingFragment.playIB.setVisibility(View.GONE);

        }
        // TRACK_PAUSED overrides the branch above, so a start is undone when the pause flag is
        // set.
        if (MainActivity.TRACK_PAUSED) {
            mp.pause();
            PlayingFragment.pauseIB.setVisibility(View.GONE);
            PlayingFragment.playIB.setVisibility(View.VISIBLE);
        }
    }

    public static void changeSeekBar(float position) {

        // position is a percentage. For a 200000 ms track, position 25 seeks to 200000 × 0.25 =
        // 50000 ms.
        mp.seekTo((int) ((MainActivity.TRACK_LIST.get(MainActivity.TRACK_NUMBER).getDuration().intValue()) * (position / 100.0F)));
    }

    // Ticks once per second to publish playback progress
    private class ProgressTask extends TimerTask {

        @Override
        public void run() {
            // The timer thread only posts a message, so the progress work runs on the thread this
            // service's handler belongs to.
            handler.sendEmptyMessage(0);
        }

    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (mp != null) {

                // The slots hold position in ms, duration in ms, and percent played.
                Integer[] progress = new Integer[3];

                try {
                    // For example, 30000 ms into a 120000 ms track gives 3000000 / 120000 = 25. If
                    // a call throws, such as a zero duration or a player in the wrong state, the
                    // fallback is 0 ms of 10000 ms at 0%.
                    int percentage = (mp.getCurrentPosition() * 100) / mp.getDuration();
                    progress[0] = mp.getCurrentPosition();
                    progress[1] = mp.getDuration();
                    progress[2] = percentage;
                } catch (Exception ex) {
                    progress[0] = 0;
                    progress[1] = 10 * 1000;
                    progress[2] = 0;
                }
                try {
                    // Send failures are ignored, such as when no progress handler has been set.
                    MainActivity.PROGRESSBAR_HANDLER.sendMessage(MainActivity.PROGRESSBAR_HANDLER.obtainMessage(0, progress));
                } catch (Exception ex) {

                }
            }

        }
    };

    // Pauses playback while a call is ringing or active
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only ringing and off-hook states send a pause. An idle state sends nothing, so
            // playback is not resumed after a call.
            if (state == TelephonyManager.CALL_STATE_RINGING
                    || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                MainActivity.PLAY_PAUSE_HANDLER.sendMessage(MainActivity.PLAY_PAUSE_HANDLER.obtainMessage(0, getResources().getString(R.string.pause)));
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
}
