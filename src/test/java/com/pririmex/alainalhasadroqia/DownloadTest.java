/*
 * End-to-end tests of download mode. setUp launches the app, grants storage permission and serves
 * the files in stubs/content over a local HTTP server that tearDown stops. A first menu press
 * opens the download list, row taps mark tracks, and a second press queues the marked indexes in
 * MainActivity.downloadList and starts DownloadService. awaitDownloads waits for that queue to
 * drain, after which each test checks paths, files, the database, notifications and row icons.
 */
package com.pririmex.alainalhasadroqia;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.pririmex.alainalhasadroqia.activity.MainActivity;
import com.pririmex.alainalhasadroqia.model.Track;
import com.pririmex.alainalhasadroqia.service.DownloadService;
import com.pririmex.alainalhasadroqia.service.PlayingService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import contentserver.ContentServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * A relative path, resolved against the directory the tests run from.
     */
    private static final File CONTENT = new File("stubs/content");
    private MainActivity activity;
    private Application app;
    private ListView list;
    private ListView downloadList;
    private HttpServer server;
    /**
     * The last permission request already answered; answerPermission uses it to demand a fresh
     * request each time.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Before
    public void setUp() throws Exception {
        activity = AppHarness.launch();
        app = activity.getApplication();
        list = AppHarness.list(activity);
        downloadList = activity.findViewById(R.id.downloadListView);
        // Granted here so most tests skip the prompt; the permission test denies it again itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = ContentServer.start(CONTENT);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static Track track(int index) {
        // Returns the objects in the app's static list, so setPath here changes what the app reads
        // without touching the database.
        return MainActivity.TRACK_LIST.get(index);
    }

    private void menuDownload() {
        shadowOf(activity).clickMenuItem(R.id.action_download);
        AppHarness.idle();
    }

    /**
     * Polls up to 1000 times at 10 ms, about 10 s, while downloads run off the main thread,
     * draining the looper each time so posted queue and UI updates run.
     */
    private void awaitDownloads() throws InterruptedException {
        for (int i = 0; i < 1000 && !MainActivity.downloadList.isEmpty(); i++) {
            Thread.sleep(10);
            AppHarness.idle();
        }
        assertTrue(MainActivity.downloadList.isEmpty());
    }

    private File downloaded(String title) {
        // Where the tests expect a finished download: a folder named after the app under external
        // storage, with the track title plus .mp3.
        return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/" + title + ".mp3");
    }

    private View row(ListView view, int position) {
        // Builds a fresh row from the adapter, so the row reflects the current data even if the
        // list has not laid out again.
        return view.getAdapter().getView(position, null, view);
    }

    @Test
    public void downloadModeListsTracksNotDownloadedAndTogglesMarks() throws Exception {
        // Track 0 gets a real file and counts as downloaded; track 1's path has no file, so only
        // track 0 is left out and track 1 becomes the first row.
        track(0).setPath(File.createTempFile("track", ".mp3").getPath());
        track(1).setPath("/gone/track.mp3");

        menuDownload();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, downloadList.getVisibility());
        assertEquals(3, downloadList.getAdapter().getCount());
        assertEquals(track(1), downloadList.getAdapter().getItem(0));

        // A row tap toggles the mark: the first tap sets it and shows the download icon with the
        // highlight color, the second clears it.
        AppHarness.tapRow(downloadList, 0);
        assertTrue(track(1).getDownload());
        View marked = downloadList.getChildAt(0);
        assertEquals(View.VISIBLE, marked.findViewById(R.id.downloadFAB).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.selected_to_download),
                ((ColorDrawable) marked.getBackground()).getColor());

        AppHarness.tapRow(downloadList, 0);
        assertFalse(track(1).getDownload());
        assertEquals(View.VISIBLE, downloadList.getChildAt(0).findViewById(R.id.downloadStartFAB).getVisibility());

        // The start button on row 1 also marks its track; row 1 is track 2 because track 0 is
        // missing from this list.
        downloadList.getChildAt(1).findViewById(R.id.downloadStartFAB).performClick();
        assertTrue(track(2).getDownload());
    }

    @Test
    public void secondPressDownloadsMarkedTracksOneAfterAnother() throws Exception {
        track(0).setPath(File.createTempFile("track", ".mp3").getPath());
        menuDownload();
        // Rows 0 and 2 are tracks 1 and 3, which is why the queue holds [1, 3] after the second
        // press.
        AppHarness.tapRow(downloadList, 0);
        AppHarness.tapRow(downloadList, 2);

        menuDownload();
        assertEquals(Arrays.asList(1, 3), MainActivity.downloadList);
        assertFalse(track(1).getDownload());
        assertEquals(View.VISIBLE, list.getVisibility());

        AppHarness.runStartedService(DownloadService.class);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While downloading, the notification carries the title of the first queued track.
        assertEquals("Ayat al-Kursi", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getString("android.title"));
        awaitDownloads();

        for (int index : new int[]{1, 3}) {
            File file = downloaded(track(index).getTitle());
            assertEquals(file.getPath(), track(index).getPath());
            assertEquals(file.getPath(), AppHarness.stored("SELECT path FROM tracks WHERE Id = ?",
                    track(index).getId().toString()));
            // The downloaded bytes must match the served file whose name is the last segment of
            // the track's url.
            assertArrayEquals(Files.readAllBytes(new File(CONTENT, new File(track(index).getUrl()).getName()).toPath()),
                    Files.readAllBytes(file.toPath()));
            assertEquals(View.VISIBLE, row(list, index).findViewById(R.id.downloadedImageView).getVisibility());
        }
        // Once the queue is empty, the notification is gone and the service has stopped.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(DownloadService.class.getName(), stopped.getComponent().getClassName());

        // A downloaded track then plays from its local file, not from the url.
        AppHarness.tapRow(list, 3);
        AppHarness.runStartedService(PlayingService.class);
        AppHarness.idle();
        assertEquals(DataSource.toDataSource(track(3).getPath()), shadowOf(AppHarness.player()).getDataSource());
    }

    @Test
    public void startAgainWhileDownloadingAndStickyRestartWithEmptyQueue() throws Exception {
        menuDownload();
        AppHarness.tapRow(downloadList, 0);
        AppHarness.tapRow(downloadList, 1);
        menuDownload();
        DownloadService service = AppHarness.runStartedService(DownloadService.class);

        // A second start command (id 2) arrives while downloads run; both queued tracks must still
        // finish.
        service.onStartCommand(new Intent(app, DownloadService.class), 0, 2);
        awaitDownloads();
        assertEquals(downloaded(track(1).getTitle()).getPath(), track(1).getPath());

        // A fresh service created with an empty queue, as after a sticky restart, must stop
        // itself.
        service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void failedDownloadLeavesTrackNotDownloadedAndQueueMovesOn() throws Exception {
        server.stop(0);
        // The server now holds only the file that track 3 needs, so track 0's download fails.
        File folder = Files.createTempDirectory("content").toFile();
        Files.copy(new File(CONTENT, "an-nas.mp3").toPath(), new File(folder, "an-nas.mp3").toPath());
        server = ContentServer.start(folder);
        menuDownload();
        AppHarness.tapRow(downloadList, 0);
        AppHarness.tapRow(downloadList, 3);

        menuDownload();
        AppHarness.runStartedService(DownloadService.class);
        awaitDownloads();

        // A failed track ends with an empty path rather than null and no non-empty file, while the
        // queue still goes on to track 3.
        assertEquals("", track(0).getPath());
        assertFalse(downloaded(track(0).getTitle()).exists() && downloaded(track(0).getTitle()).length() > 0);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.downloadedImageView).getVisibility());
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.downloadedImageView).getVisibility());
    }

    @Test
    public void offlineSecondPressWarnsAndDownloadsNothing() {
        menuDownload();
        AppHarness.tapRow(downloadList, 1);
        // A null active network is read as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        menuDownload();

        assertEquals(activity.getString(R.string.network_connection_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void permissionIsAskedForAndDenialShowsTheDialog() {
        // Denied first, so the first menu press has to ask.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        menuDownload();
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(View.VISIBLE, downloadList.getVisibility());
        // Granted and in download mode, the next press leaves it with nothing marked.
        menuDownload();

        menuDownload();
        answerPermission(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.storage_permission_denied_message),
                shadowOf(dialog).getMessage().toString());
        // Positive asks again, and that request is denied too; negative then closes the dialog
        // without a further request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        answerPermission(PackageManager.PERMISSION_DENIED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.idle();

        assertEquals(View.GONE, downloadList.getVisibility());
        // The last request is the one already answered, so no request was made after the final
        // refusal.
        assertEquals(answered, shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Answers the permission request the app made since the last answer, as the system would.
     */
    private void answerPermission(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Compared by identity: the app must have made a new request since the last answer.
        assertTrue(request != answered);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        answered = request;
        // Delivers the result straight to the activity, as the system would after the user
        // answers.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        AppHarness.idle();
    }

    @Test
    public void backClearsMarksAndDownloadModeThenLeaves() {
        menuDownload();
        AppHarness.tapRow(downloadList, 1);

        // The first back press clears marks and leaves download mode; only the second finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(track(1).getDownload());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, downloadList.getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
