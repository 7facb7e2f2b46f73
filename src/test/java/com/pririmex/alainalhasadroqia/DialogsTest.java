/*
 * Tests the about dialog and the rating prompt through the launched activity. The prompt depends
 * on two columns of the single settings row, the time it was last shown and a disabled flag. Each
 * rating test edits that row before launch and then checks the dialog and the columns read back
 * with raw SQL.
 */
package com.pririmex.alainalhasadroqia;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.widget.TextView;

import com.pririmex.alainalhasadroqia.activity.MainActivity;
import com.pririmex.alainalhasadroqia.model.Settings;
import com.pririmex.alainalhasadroqia.utils.SettingsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * 48 × 60 × 60 × 1000 = 172800000 ms.
     */
    private static final long HOURS_48 = 48L * 60 * 60 * 1000;
    /**
     * Store-app and web forms of the app's listing that the rate button is expected to open.
     */
    private static final String STORE = "market://details?id=com.pririmex.alainalhasadroqia";
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.pririmex.alainalhasadroqia";

    /**
     * Backdates the prompt time by millis and saves, so the next launch reads the changed row; it
     * relies on the row the application created when it started.
     */
    private static void stampedAgo(long millis, boolean disabled) {
        Settings settings = SettingsService.load();
        settings.setRatingLastShown(System.currentTimeMillis() - millis);
        settings.setRatingDisabled(disabled);
        settings.save();
    }

    /**
     * The column name is pasted into the SQL as it stands; callers pass only fixed names.
     */
    private static String stored(String column) {
        return AppHarness.stored("SELECT " + column + " FROM settings");
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Clicks a button on the newest dialog, then drains the looper so the resulting start request
     * and database write happen before the asserts.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppHarness.idle();
    }

    @Test
    public void aboutShowsVersionAndOpensLinksThroughAChooser() throws Exception {
        MainActivity activity = AppHarness.launch();

        shadowOf(activity).clickMenuItem(R.id.action_about);
        AppHarness.idle();
        // A second click must not add a second dialog; the loop below counts fragments tagged
        // "dialog".
        shadowOf(activity).clickMenuItem(R.id.action_about);
        AppHarness.idle();

        int dialogs = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            dialogs += "dialog".equals(fragment.getTag()) ? 1 : 0;
        }
        assertEquals(1, dialogs);
        DialogFragment about = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(about.getDialog().getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals("Version 1.0", ((TextView) about.getView().findViewById(R.id.aboutVersion)).getText().toString());

        about.getView().findViewById(R.id.rootdevFacebook).performClick();
        assertChooserFor(activity.getString(R.string.face_url));
        about.getView().findViewById(R.id.rootdevWebsite).performClick();
        assertChooserFor(activity.getString(R.string.web_url));
    }

    /**
     * Both links must open through a chooser that wraps an ACTION_VIEW intent for the given
     * address.
     */
    private static void assertChooserFor(String url) {
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertEquals(Uri.parse(url), target.getData());
    }

    @Test
    public void firstCheckStampsTimeAndShowsNothing() throws Exception {
        // Captured before launch, so a stored time at or after it proves that launch wrote the
        // stamp.
        long before = System.currentTimeMillis();

        AppHarness.launch();

        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(Long.parseLong(stored("ratingLastShown")) >= before);
    }

    @Test
    public void dialogWaitsFor48HoursAndNeverShowsOnceDisabled() throws Exception {
        // One minute short of 48 hours: no prompt yet.
        stampedAgo(HOURS_48 - 60000, false);
        AppHarness.launch();
        assertNull(ShadowDialog.getLatestDialog());

        // Ten times past the wait but disabled: still no prompt.
        stampedAgo(HOURS_48 * 10, true);
        AppHarness.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateOpensStoreAndDisablesTheDialog() throws Exception {
        // One minute past 48 hours: the prompt shows and cannot be cancelled.
        stampedAgo(HOURS_48 + 60000, false);
        AppHarness.launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Uri.parse(STORE), nextStarted().getData());
        // The boolean is stored as an integer, so true reads back as "1".
        assertEquals("1", stored("ratingDisabled"));
    }

    @Test
    public void rateFallsBackToWebWithoutAStoreApp() throws Exception {
        stampedAgo(HOURS_48 + 60000, false);
        // With checkActivities on, starting an intent that nothing resolves fails; only the web
        // address is registered, so the store intent fails and the web one goes through.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
        AppHarness.launch();

        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Uri.parse(WEB), nextStarted().getData());
        assertEquals("1", stored("ratingDisabled"));
    }

    @Test
    public void noDisablesAndLaterOnlyRestampsTheDialog() throws Exception {
        stampedAgo(HOURS_48 + 60000, false);
        long before = System.currentTimeMillis();
        AppHarness.launch();
        // Neutral (later) keeps the prompt enabled, writes a new time and opens nothing.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("0", stored("ratingDisabled"));
        assertTrue(Long.parseLong(stored("ratingLastShown")) >= before);
        assertNull(nextStarted());

        stampedAgo(HOURS_48 + 60000, false);
        AppHarness.launch();
        // Negative (no) disables the prompt without opening anything.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", stored("ratingDisabled"));
        assertNull(nextStarted());
    }
}
