/*
 * Hosts the audio app's single screen: onCreate loads the track list, forces a right-to-left
 * layout, sets up the toolbar title and places PlayingFragment with an AdsFragment. Its public
 * static fields are shared playback state that other classes read and write directly. For example,
 * Controls moves TRACK_NUMBER and posts to the handlers. The back button unwinds the download UI
 * first: it clears download marks, then leaves download mode, and only then falls through to
 * normal back handling.
 */
package com.pririmex.alainalhasadroqia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pririmex.alainalhasadroqia.R;
import com.pririmex.alainalhasadroqia.fragment.AdsFragment;
import com.pririmex.alainalhasadroqia.fragment.PlayingFragment;
import com.pririmex.alainalhasadroqia.model.Track;
import com.pririmex.alainalhasadroqia.utils.TrackService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    public final static String TAG = "RootDev-Audio";
    /**
     * Static handlers are null until other code assigns them; Controls posts track changes to the
     * first and play or pause commands to the second.
     */
    public static Handler TRACK_CHANGE_HANDLER;
    public static Handler PLAY_PAUSE_HANDLER;
    public static Handler PROGRESSBAR_HANDLER;
    public static List<Integer> downloadList = new ArrayList<>();
    /**
     * Replaced in onCreate; Controls uses its size to wrap TRACK_NUMBER.
     */
    public static List<Track> TRACK_LIST = new ArrayList<>();
    /**
     * Index into TRACK_LIST of the current track; Controls keeps it within 0 to size-1.
     */
    public static int TRACK_NUMBER = 0;
    /**
     * Starts paused; Controls clears it whenever it posts a track change.
     */
    public static boolean TRACK_PAUSED = true;
    private Toolbar mToolbar;
    private Fragment fragment = null;
    /**
     * Set only after an interstitial has actually loaded and been shown, after which
     * showInterstitial does nothing for this activity instance.
     */
    private boolean interstitialShown;
    private TextView toolBarTextView;

    public List<Track> getTrackList() {
        return TRACK_LIST;
    }

    /**
     * The field is static, so this swaps the list for every reader, not just this activity.
     */
    public void setTrackList(List<Track> mTrackList) {

        MainActivity.TRACK_LIST = mTrackList;
    }

    @SuppressWarnings("ConstantConditions")
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppBrain.init(this);

        // Applies right-to-left direction to the whole window whatever the device locale.
        ViewCompat.setLayoutDirection(getWindow().getDecorView(), View.LAYOUT_DIRECTION_RTL);

        // bind the layout elements
        mToolbar = findViewById(R.id.toolbar_actionbar);
        // Custom title view that appNameTitle and setTitle write to.
        toolBarTextView = mToolbar.findViewById(R.id.toolbar_title);

        toolBarTextView.setText(getString(R.string.app_name));

        // set the actionbar
        setSupportActionBar(mToolbar);
        // Blanks the built-in action bar title so only the custom TextView shows text.
        getSupportActionBar().setTitle(null);

        // Filled before the fragment transaction is committed.
        TRACK_LIST = TrackService.getAllTracks();

        // Add the playing fragment
        fragment = new PlayingFragment();
        // Kept off the back stack, so PlayingFragment is the root screen. The ads fragment is
        // added in the same transaction on first creation; a recreated activity gets it back from
        // the saved state.
        addFragment(fragment, false, savedInstanceState == null, null);
    }

    /**
     * Replaces whatever occupies the wrapper container with newFragment and optionally adds a
     * fresh AdsFragment to the ads container. All of this goes into one transaction, which commit
     * schedules rather than runs at once. tag may be null.
     */
    public void addFragment(Fragment newFragment, boolean addToBackStack, boolean initAds, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.wrapper, newFragment, tag);
        if (initAds) {
            transaction.add(R.id.ads, new AdsFragment());
        }

        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();

    }

    @Override
    public void onBackPressed() {
        // Records whether any track was marked for download, so that clearing marks consumes this
        // back press.
        boolean wasSelect = false;

        // Clears every marked track and resets the fragment's selection flag, refreshing the list
        // each time a mark is removed.
        for (int i = 0; i < getTrackList().size(); i++) {
            if (getTrackList().get(i).getDownload()) {
                wasSelect = true;
                getTrackList().get(i).setDownload(false);
                PlayingFragment.trackListAdapter.notifyDataSetChanged();
                PlayingFragment.selectToDownload = false;
            }
        }

        // Leaving download mode swaps the media list back in and also consumes the press.
        if (PlayingFragment.isDownloadActionPressed) {
            PlayingFragment.mediaListView.setVisibility(View.VISIBLE);
            PlayingFragment.downloadListView.setVisibility(View.GONE);
            PlayingFragment.isDownloadActionPressed = false;
            PlayingFragment.trackListAdapter.setDownloadAction(false);
            PlayingFragment.trackListAdapter.notifyDataSetChanged();
        } else if (!wasSelect) {
            try {
                // throws when the back stack is empty
                getSupportFragmentManager().getBackStackEntryAt(0);
            } catch (Exception e) {
                // Only these two exception types trigger the AppBrain call; the press continues to
                // super.onBackPressed either way.
                if (e instanceof NullPointerException || e instanceof IndexOutOfBoundsException) {
                    AppBrain.getAds();
                }
            }

            // With an empty back stack this default handling finishes the activity.
            super.onBackPressed();
        }
    }

    public void showInterstitial() {
        // The flag is set only in onAdLoaded, so it blocks calls made after an ad has shown, not
        // calls made while one is still loading.
        if (!interstitialShown) {
            final InterstitialAd interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.ads_admob_interstitial_mediation_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
            // The ad is shown from the load callback as soon as loading succeeds.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitial.show();
                    interstitialShown = true;
                }
            });
        }
    }

    public void appNameTitle() {
        toolBarTextView.setText(getString(R.string.app_name));
    }

    public void setTitle(String toolbarTitle) {
        toolBarTextView.setText(toolbarTitle);
    }
}
