/*
 * Tests playback through the list, the playing bar, the foreground notification, broadcasts and
 * phone state. Each test launches the app, taps a row and runs the PlayingService the tap starts;
 * every fake source lasts AppHarness.DURATION. Checks read the newest player from AppHarness, the
 * static MainActivity.TRACK_NUMBER, views, and rows of the settings and tracks tables.
 */
package com.pririmex.alainalhasadroqia;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pririmex.alainalhasadroqia.activity.MainActivity;
import com.pririmex.alainalhasadroqia.model.Track;
import com.pririmex.alainalhasadroqia.service.PlayingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        activity = AppHarness.launch();
        list = AppHarness.list(activity);
    }

    /**
     * Taps the row, runs the service the tap started, then drains the looper so prepare and start
     * complete.
     */
    private PlayingService play(int row) {
        AppHarness.tapRow(list, row);
        PlayingService service = AppHarness.runStartedService(PlayingService.class);
        AppHarness.idle();
        return service;
    }

    private static Track track(int index) {
        return MainActivity.TRACK_LIST.get(index);
    }

    /**
     * A track counts as playing when it is the current index, the newest player holds its source
     * and that player is playing.
     */
    private static void assertPlays(int index, String source) {
        assertEquals(index, MainActivity.TRACK_NUMBER);
        assertEquals(DataSource.toDataSource(source), shadowOf(AppHarness.player()).getDataSource());
        assertTrue(AppHarness.player().isPlaying());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int icon(int id) {
        // Compares icons by the resource they were created from, not by bitmap.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void offline() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    @Test
    public void tapStreamsTrackShowsBarAndNotificationThenSwitches() {
        PlayingService service = play(1);

        assertPlays(1, track(1).getUrl());
        // Once prepared, the track's duration is saved: 200000 ms.
        assertEquals(String.valueOf(AppHarness.DURATION),
                AppHarness.stored("SELECT duration FROM tracks WHERE title = ?", "Ayat al-Kursi"));
        assertEquals(View.VISIBLE, visibility(R.id.linearLayoutPlayingSong));
        assertEquals("Ayat al-Kursi", text(R.id.textNowPlaying));
        // 200000 ms shows as 3:20.
        assertEquals("3:20", text(R.id.textDuration));
        View notification = AppHarness.notification(service);
        assertEquals("Ayat al-Kursi", ((TextView) notification.findViewById(R.id.textSongName)).getText());
        assertEquals(View.VISIBLE, notification.findViewById(R.id.btnPause).getVisibility());
        assertEquals(View.GONE, notification.findViewById(R.id.btnPlay).getVisibility());
        MediaPlayer first = AppHarness.player();

        AppHarness.tapRow(list, 2);

        assertPlays(2, track(2).getUrl());
        // Switching tracks releases the old player, which ends in state END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals("Al-Falaq", ((TextView) AppHarness.notification(service)
                .findViewById(R.id.textSongName)).getText());
        // The playing row is highlighted with the same color as marked download rows.
        assertEquals(activity.getResources().getColor(R.color.selected_to_download),
                ((ColorDrawable) list.getChildAt(2).getBackground()).getColor());
    }

    @Test
    public void offlineTapOfTrackWithoutFileOnlyWarns() {
        // Offline and with no local file, a tap only shows a toast: no bar and no service start.
        offline();

        AppHarness.tapRow(list, 0);

        assertEquals(activity.getString(R.string.network_connection_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.linearLayoutPlayingSong));
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void downloadedFilePlaysAndMissingFileFallsBackToUrl() throws Exception {
        File file = File.createTempFile("track", ".mp3");
        track(0).setPath(file.getPath());
        // Track 1 is saved pointing to a missing file; playing it falls back to the url and clears
        // the stored path to "".
        track(1).setPath(new File(file.getParent(), "gone.mp3").getPath());
        track(1).save();

        play(0);
        assertPlays(0, file.getPath());

        AppHarness.tapRow(list, 1);
        assertPlays(1, track(1).getUrl());
        assertEquals("", AppHarness.stored("SELECT path FROM tracks WHERE title = ?", "Ayat al-Kursi"));
    }

    @Test
    public void offlineTrackWithMissingFileStopsTheService() {
        // Offline with a missing file: the service starts, then stops itself with the network
        // toast.
        track(0).setPath("/gone/track.mp3");
        offline();

        play(0);

        assertEquals(activity.getString(R.string.network_connection_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.linearLayoutPlayingSong));
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals(PlayingService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void pauseAndPlayButtons() {
        PlayingService service = play(0);
        MediaPlayer player = AppHarness.player();

        AppHarness.click(activity, R.id.pauseIB);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.playIB));
        assertEquals(View.GONE, visibility(R.id.pauseIB));
        assertEquals(View.VISIBLE, AppHarness.notification(service).findViewById(R.id.btnPlay).getVisibility());

        AppHarness.click(activity, R.id.playIB);
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.pauseIB));
        assertEquals(View.VISIBLE, AppHarness.notification(service).findViewById(R.id.btnPause).getVisibility());
    }

    @Test
    public void nextAndPreviousStopAtTheEndsUnderRepeatNone() {
        play(0);

        // Under repeat none, previous on the first track stays at index 0 and pauses.
        AppHarness.click(activity, R.id.previousIB);
        assertEquals(0, MainActivity.TRACK_NUMBER);
        assertFalse(AppHarness.player().isPlaying());

        AppHarness.click(activity, R.id.nextIB);
        assertPlays(1, track(1).getUrl());
        AppHarness.click(activity, R.id.previousIB);
        assertPlays(0, track(0).getUrl());

        // Next on the last track also stays and pauses.
        AppHarness.tapRow(list, 3);
        AppHarness.click(activity, R.id.nextIB);
        assertEquals(3, MainActivity.TRACK_NUMBER);
        assertFalse(AppHarness.player().isPlaying());
    }

    @Test
    public void repeatButtonCyclesAndNextFollowsIt() {
        play(3);

        // Repeat cycles through stored values 0, 2, 1, 0, each with its own icon; under 2, next
        // wraps from the last track to the first and previous wraps back.
        AppHarness.click(activity, R.id.repeatModeButton);
        assertEquals("2", AppHarness.stored("SELECT playingRepeatMode FROM settings"));
        assertEquals(R.drawable.ic_repeat_active, icon(R.id.repeatModeButton));
        AppHarness.click(activity, R.id.nextIB);
        assertPlays(0, track(0).getUrl());
        AppHarness.click(activity, R.id.previousIB);
        assertPlays(3, track(3).getUrl());

        AppHarness.click(activity, R.id.repeatModeButton);
        assertEquals("1", AppHarness.stored("SELECT playingRepeatMode FROM settings"));
        assertEquals(R.drawable.ic_repeat_one_active, icon(R.id.repeatModeButton));
        AppHarness.click(activity, R.id.repeatModeButton);
        assertEquals("0", AppHarness.stored("SELECT playingRepeatMode FROM settings"));
        assertEquals(R.drawable.ic_repeat, icon(R.id.repeatModeButton));
    }

    @Test
    public void finishedTrackMovesOnOrRepeatsUnderRepeatOne() {
        play(1);

        shadowOf(AppHarness.player()).invokeCompletionListener();
        AppHarness.idle();
        assertPlays(2, track(2).getUrl());

        // Two clicks from 0 give 1 (repeat one): completion replays the same track on a newly
        // created player.
        AppHarness.click(activity, R.id.repeatModeButton);
        AppHarness.click(activity, R.id.repeatModeButton);
        MediaPlayer finished = AppHarness.player();
        shadowOf(finished).invokeCompletionListener();
        AppHarness.idle();
        // Compared by identity to prove that a new player was made.
        assertTrue(finished != AppHarness.player());
        assertPlays(2, track(2).getUrl());
    }

    @Test
    public void shuffleToggleIsSavedAndNextFollowsIt() {
        play(3);

        AppHarness.click(activity, R.id.shuffleButton);
        assertEquals("1", AppHarness.stored("SELECT PlayingShuffle FROM settings"));
        assertEquals(R.drawable.ic_shuffle_active, icon(R.id.shuffleButton));
        // At the last track REPEAT_NONE would pause; shuffle picks a track instead.
        AppHarness.click(activity, R.id.nextIB);
        // The shuffled index cannot be predicted, so the test checks whichever track was picked.
        assertPlays(MainActivity.TRACK_NUMBER, track(MainActivity.TRACK_NUMBER).getUrl());

        AppHarness.click(activity, R.id.shuffleButton);
        assertEquals("0", AppHarness.stored("SELECT PlayingShuffle FROM settings"));
        assertEquals(R.drawable.ic_shuffle, icon(R.id.shuffleButton));
    }

    @Test
    public void seekBarSeeksByPercentageAndFollowsThePlayer() throws Exception {
        play(0);
        SeekBar bar = activity.findViewById(R.id.progressBar);

        // Progress runs 0 to 100, so 25 seeks to a quarter of 200000 ms, 50000 ms.
        bar.setProgress(25);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        AppHarness.idle();
        assertEquals(AppHarness.DURATION / 4, AppHarness.player().getCurrentPosition());

        // Resetting the bar to 0 and polling up to 30 times at 100 ms waits for the app's progress
        // updates to move it back to 25, with 50000 ms shown as 0:50.
        bar.setProgress(0);
        for (int i = 0; i < 30 && bar.getProgress() == 0; i++) {
            Thread.sleep(100);
            AppHarness.idle();
        }
        assertEquals(25, bar.getProgress());
        assertEquals("0:50", text(R.id.textBufferDuration));
    }

    @Test
    public void notificationButtonsControlPlayback() {
        play(0);

        // Each notification action arrives as a broadcast; delete hides the bar and stops the
        // service.
        send(PlayingService.NOTIFY_PAUSE);
        assertFalse(AppHarness.player().isPlaying());
        send(PlayingService.NOTIFY_PLAY);
        assertTrue(AppHarness.player().isPlaying());
        send(PlayingService.NOTIFY_NEXT);
        assertPlays(1, track(1).getUrl());
        send(PlayingService.NOTIFY_PREVIOUS);
        assertPlays(0, track(0).getUrl());
        send(PlayingService.NOTIFY_DELETE);
        assertEquals(View.GONE, visibility(R.id.linearLayoutPlayingSong));
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals(PlayingService.class.getName(), stopped.getComponent().getClassName());
    }

    private void send(String action) {
        activity.sendBroadcast(new Intent(action));
        AppHarness.idle();
    }

    @Test
    public void ringingCallPausesPlayback() {
        play(0);

        // A ringing call must pause the player and set the static paused flag.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppHarness.idle();

        assertFalse(AppHarness.player().isPlaying());
        assertTrue(MainActivity.TRACK_PAUSED);
    }
}
