/*
 * Routes playback commands from the UI to the player through MainActivity's static handlers.
 * getInstance creates the singleton and loads settings once. It must run before the other methods,
 * which read the cached settings. Play and pause post a string to PLAY_PAUSE_HANDLER. Next and
 * previous compute the new MainActivity.TRACK_NUMBER from the shuffle and repeat settings, then
 * post to TRACK_CHANGE_HANDLER.
 */
package com.pririmex.alainalhasadroqia.controls;

import android.content.Context;

import com.pririmex.alainalhasadroqia.R;
import com.pririmex.alainalhasadroqia.activity.MainActivity;
import com.pririmex.alainalhasadroqia.fragment.PlayingFragment;
import com.pririmex.alainalhasadroqia.model.Settings;
import com.pririmex.alainalhasadroqia.service.PlayingService;
import com.pririmex.alainalhasadroqia.utils.SettingsService;
import com.pririmex.alainalhasadroqia.utils.UtilFunctions;

import java.util.Random;

public class Controls {
    private static Controls mControls;
    /**
     * Loaded only while null, so later settings changes are not reread by this class.
     */
    private static Settings mSettings;
    public static Controls getInstance() {
        if (mControls == null) {
            mControls = new Controls();
        }
        if (mSettings == null) {
            mSettings = SettingsService.load();
        }
        return mControls;
    }


    public void playControl(Context context) {
        // The command is posted only while PlayingFragment.isPrepared is false.
        if (!PlayingFragment.isPrepared) {
            sendMessage(context.getResources().getString(R.string.play));
        }
    }

    public void pauseControl(Context context) {
        if (!PlayingFragment.isPrepared) {
            sendMessage(context.getResources().getString(R.string.pause));
        }
    }

    public void nextControl(Context context) {
        playNextSong(context, false, false);
    }

    public void previousControl(Context context) {
        playNextSong(context, true, false);
    }

    /**
     * forced makes next or previous move the index even under repeat-one.
     */
    public void nextControl(Context context,boolean forced) {
        playNextSong(context, false, forced);
    }

    public void previousControl(Context context,boolean forced) {
        playNextSong(context, true, forced);
    }

    public void playNextSong(Context context, boolean reverse,boolean forced) {
        // Does nothing at all unless PlayingService is running.
        boolean isServiceRunning = UtilFunctions.isServiceRunning(PlayingService.class.getName(), context);
        if (isServiceRunning) {
            // Under repeat-one without forced, the index stays put, but the change message below
            // is still posted, so the current track is handed over again.
            if (mSettings.getPlayingRepeatMode() != Settings.RepeatMode.REPEAT_ONE.getValue() || forced) {
                if (mSettings.isPlayingShuffle()) {
                    // Shuffle picks any index uniformly, possibly the current one, and ignores
                    // direction and the repeat-none end check.
                    MainActivity.TRACK_NUMBER = new Random().nextInt(MainActivity.TRACK_LIST.size());
                } else {
                    // With repeat-none, moving forward from the last track or backward from the
                    // first pauses instead and returns before any track change is posted.
                    if ((!reverse && mSettings.getPlayingRepeatMode() == Settings.RepeatMode.REPEAT_NONE.getValue() && MainActivity.TRACK_NUMBER == MainActivity.TRACK_LIST.size() - 1) || (reverse && mSettings.getPlayingRepeatMode() == Settings.RepeatMode.REPEAT_NONE.getValue() && MainActivity.TRACK_NUMBER == 0)) {
                        pauseControl(context);
                        return;
                    }

                    int step = 1;
                    if (reverse) {
                        // Stepping back by size-1 keeps the modulo non-negative. With 5 tracks,
                        // index 0 becomes (0+4)%5 = 4, and forward from 4 gives (4+1)%5 = 0.
                        step = MainActivity.TRACK_LIST.size() - 1;
                    }

                    MainActivity.TRACK_NUMBER = (MainActivity.TRACK_NUMBER + step) % MainActivity.TRACK_LIST.size();
                }
            }

            // Reached for every running-service case except the repeat-none end, which returned
            // above.
            MainActivity.TRACK_CHANGE_HANDLER.sendMessage(MainActivity.TRACK_CHANGE_HANDLER.obtainMessage());
            MainActivity.TRACK_PAUSED = false;
        }
    }


    private void sendMessage(String val) {
        // Any exception from posting, such as a handler still being null, is caught and ignored,
        // so play or pause then has no effect.
        try {
            MainActivity.PLAY_PAUSE_HANDLER.sendMessage(MainActivity.PLAY_PAUSE_HANDLER.obtainMessage(0, val));
        } catch (Exception e) {

        }
    }
}
