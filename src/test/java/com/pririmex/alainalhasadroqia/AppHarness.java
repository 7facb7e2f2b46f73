/*
 * Test support shared by the Robolectric tests. launch() installs fake media players, resets the
 * static state through controller(), builds and resumes the launcher activity, then drains the
 * main looper. Tests then drive the UI with tapRow and click, which also drain the looper.
 * runStartedService turns each start request the app made into a live service and adds it to the
 * running list that ActivityManager reports. stored reads the database file itself, so assertions
 * see only what was actually written.
 */
package com.pririmex.alainalhasadroqia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.pririmex.alainalhasadroqia.activity.MainActivity;
import com.pririmex.alainalhasadroqia.controls.Controls;
import com.pririmex.alainalhasadroqia.fragment.PlayingFragment;
import com.pririmex.alainalhasadroqia.service.DownloadService;
import com.pririmex.alainalhasadroqia.service.PlayingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the launcher does and plays the system's part around it: it runs the
 * services the app starts and tells ActivityManager which of them run. The app's static state
 * lives on between tests in one class loader, so launch() first sets it back to how a new
 * process finds it.
 */
public final class AppHarness {

    /**
     * Length in milliseconds that every fake source reports; 200000 ms shows as 3:20, the value
     * the playback tests expect on screen and in the tracks table.
     */
    public static final int DURATION = 200000;
    /**
     * Grows by one entry for each runStartedService call and is cleared by resetStatics, so the
     * running-service check sees every service started in the current test.
     */
    private static final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
    /**
     * Filled in creation order by the create listener in playableMedia; player() returns the
     * newest entry.
     */
    private static final List<MediaPlayer> players = new ArrayList<>();

    private AppHarness() {
    }

    /**
     * The activity class comes from the package's launch intent instead of being named, so the
     * test starts whatever the launcher would.
     */
    public static ActivityController<? extends Activity> controller() throws Exception {
        resetStatics();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launch);
    }

    public static MainActivity launch() throws Exception {
        // Installed before the activity is built, so any player created during setup is already
        // recorded and playable.
        playableMedia();
        // setup() runs the activity through create, start and resume; idle() then runs the work
        // those steps posted to the main thread.
        MainActivity activity = (MainActivity) controller().setup().get();
        idle();
        return activity;
    }

    public static ListView list(Activity activity) {
        return activity.findViewById(R.id.listViewMusic);
    }

    /**
     * Creates and starts the service the app asked for last, as the system would, and lists it
     * as running.
     */
    public static <T extends Service> T runStartedService(Class<T> type) {
        // Robolectric hands out start requests oldest first and removes each one, so each call
        // consumes the next pending request.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("The app did not start " + type.getSimpleName() + ": " + intent);
        }
        // Start id 1 and flags 0, as for a first start by the system.
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), type);
        running.add(info);
        // setServices takes the whole shared list, so services started earlier in the test stay
        // listed.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Application.ACTIVITY_SERVICE)).setServices(running);
        return service;
    }

    /**
     * Every data source the player is given is playable, DURATION milliseconds long; the players
     * the app creates are kept in players.
     */
    private static void playableMedia() {
        players.clear();
        // MediaInfo takes a duration and a preparation delay; a delay of 0 lets prepare finish
        // when the looper is idled.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    public static MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    public static void tapRow(ListView list, int position) {
        // getChildAt counts from the first visible row, so position matches only while the list is
        // scrolled to the top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The foreground notification's small view, as the status bar would show it.
     */
    public static View notification(Service service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // RemoteViews.apply inflates the notification layout into a throwaway parent, so tests can
        // read its texts and visibilities.
        return notification.contentView.apply(service, new FrameLayout(service));
    }

    /**
     * Reads the app's database directly, not through the app's objects.
     */
    public static String stored(String sql, String... args) {
        Application app = RuntimeEnvironment.getApplication();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Application.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY)) {
            // stringForQuery returns the first column of the first row and throws when there are
            // no rows.
            return DatabaseUtils.stringForQuery(db, sql, args);
        }
    }

    public static void idle() {
        // Runs the tasks queued on the main looper, including the UI updates posted by services
        // and timers.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The lists are replaced rather than cleared, so a list still held by an object from an
     * earlier test gets no new entries.
     */
    private static void resetStatics() throws Exception {
        running.clear();
        MainActivity.TRACK_LIST = new ArrayList<>();
        MainActivity.TRACK_NUMBER = 0;
        MainActivity.TRACK_PAUSED = true;
        MainActivity.TRACK_CHANGE_HANDLER = null;
        MainActivity.PLAY_PAUSE_HANDLER = null;
        MainActivity.PROGRESSBAR_HANDLER = null;
        MainActivity.downloadList = new ArrayList<>();
        PlayingFragment.isDownloadActionPressed = false;
        PlayingFragment.selectToDownload = false;
        PlayingFragment.isPrepared = false;
        PlayingFragment.downloadList = new ArrayList<>();
        DownloadService.downloadList = new ArrayList<>();
        // The old timer is cancelled so its scheduled tasks stop running into the next test.
        Timer timer = (Timer) set(PlayingService.class, "timer", null);
        if (timer != null) {
            timer.cancel();
        }
        set(PlayingService.class, "mp", null);
        set(Controls.class, "mSettings", null);
    }

    /**
     * The fields are static, so null is passed as the instance; the previous value is returned so
     * the caller can clean it up.
     */
    private static Object set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }
}
