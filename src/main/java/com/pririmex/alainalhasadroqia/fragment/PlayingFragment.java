/*
 * Drives the main track-list screen: tapping a row starts or switches playback through
 * PlayingService, or, while download selection mode is on, toggles that row's download mark. Views
 * and settings sit in static fields so the static updateUI, changeButton and changeUI can refresh
 * the now-playing bar and the play, pause, repeat and shuffle buttons from shared MainActivity
 * state (TRACK_LIST, TRACK_NUMBER, TRACK_PAUSED). The download menu action first secures storage
 * permission, then swaps in a second list of tracks not yet downloaded; pressing it again collects
 * the marked tracks' indices and starts DownloadService. onCreateView also offers a rating dialog,
 * at most once per 48 hours, until the user rates or declines.
 */
package com.pririmex.alainalhasadroqia.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.pririmex.alainalhasadroqia.R;
import com.pririmex.alainalhasadroqia.activity.MainActivity;
import com.pririmex.alainalhasadroqia.adapter.TrackListAdapter;
import com.pririmex.alainalhasadroqia.controls.Controls;
import com.pririmex.alainalhasadroqia.customView.CustomTextView;
import com.pririmex.alainalhasadroqia.model.Settings;
import com.pririmex.alainalhasadroqia.model.Track;
import com.pririmex.alainalhasadroqia.service.DownloadService;
import com.pririmex.alainalhasadroqia.service.PlayingService;
import com.pririmex.alainalhasadroqia.utils.SettingsService;
import com.pririmex.alainalhasadroqia.utils.TrackService;
import com.pririmex.alainalhasadroqia.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlayingFragment extends Fragment {

    /**
     * 1000 * 60 * 60 * 48 = 172,800,000 ms; canShowRatingDialog adds this to the last shown time.
     */
    private static final long RATING_DIALOG_DELAY_MILLIS = 1000 * 60 * 60 * 48; // 48 hours in milisecond
    /**
     * Views are static so the static refresh methods below can reach them without a fragment
     * instance; they hold whatever the latest onCreateView inflated.
     */
    public static TextView textBufferDuration, textDuration;
    public static SeekBar progressBar;
    public static ListView mediaListView;
    public static ListView downloadListView;
    public static ImageButton playIB;
    public static ImageButton pauseIB;
    public static ImageButton nextIB;
    public static ImageButton previousIB;
    public static ImageButton shuffleButton;
    public static ImageButton repeatModeButton;
    public static TrackListAdapter trackListAdapter = null;
    public static Context context;
    public static LinearLayout linearLayoutPlayingSong;
    /**
     * Cleared by onClickAction once no row in the download list is still marked, and when
     * selection mode ends.
     */
    public static boolean selectToDownload = false;
    public static boolean isPrepared = false;
    /**
     * True while downloadListView is shown; in that state row taps toggle download marks instead
     * of playing.
     */
    public static boolean isDownloadActionPressed = false;
    /**
     * Indices into MainActivity's track list, appended by title match when selection mode ends and
     * then assigned to MainActivity.downloadList.
     */
    public static List<Integer> downloadList = new ArrayList<>();
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    private Controls controls = Controls.getInstance();
    private static CustomTextView playingSong;
    /**
     * Rebuilt each time selection mode starts, so a position in downloadListView indexes this
     * list, not the main track list.
     */
    private List<Track> downloadTrackList = new ArrayList<>();
    /**
     * Loaded in onCreate; the static changeButton reads it, so a fragment must have been created
     * before that method is called.
     */
    private static Settings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this the options menu callbacks below would never be invoked for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        settings = SettingsService.load();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity) getActivity()).appNameTitle();
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Kept statically because the listeners, onClickAction and the rating dialog all use it
        // after this method returns.
        context = getActivity();
        init(view);

        if (canShowRatingDialog()) {
            showRatingDialog();
        }

        return view;
    }

    /**
     * Initialise the fragment.
     *
     * @param view
     */
    private void init(View view) {
        // Views are bound first because setListItems and setListeners dereference the static view
        // fields.
        initializeViews(view);
        setListItems();
        setListeners();
        // When MainActivity holds no tracks yet, the full list is fetched from TrackService.
        if (getMainActivity().getTrackList().size() <= 0) {
            getMainActivity().setTrackList(TrackService.getAllTracks());
        }
    }

    /**
     * Set the list items for list view.
     */
    private void setListItems() {
        // Track List which be used to populate the list view
        trackListAdapter = new TrackListAdapter(getActivity(), R.layout.track_list,
                getMainActivity().getTrackList());
        mediaListView.setAdapter(trackListAdapter);
    }

    /**
     * Initialisation all view element
     *
     * @param view
     */
    private void initializeViews(View view) {
        playingSong = view.findViewById(R.id.textNowPlaying);
        mediaListView = view.findViewById(R.id.listViewMusic);
        downloadListView = view.findViewById(R.id.downloadListView);
        playIB = view.findViewById(R.id.playIB);
        pauseIB = view.findViewById(R.id.pauseIB);
        nextIB = view.findViewById(R.id.nextIB);
        previousIB = view.findViewById(R.id.previousIB);
        linearLayoutPlayingSong = view.findViewById(R.id.linearLayoutPlayingSong);
        progressBar = view.findViewById(R.id.progressBar);
        textBufferDuration = view.findViewById(R.id.textBufferDuration);
        textDuration = view.findViewById(R.id.textDuration);
        shuffleButton = view.findViewById(R.id.shuffleButton);
        repeatModeButton = view.findViewById(R.id.repeatModeButton);
    }

    /**
     * Set listeners for view
     */
    private void setListeners() {
        mediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                CircularImageView trackImageView = view.findViewById(R.id.trackImageView);
                FloatingActionButton downloadFAB = view.findViewById(R.id.downloadFAB);
                FloatingActionButton downloadStartFAB = view.findViewById(R.id.downloadStartFAB);
                // Rows of the main list map one to one onto MainActivity's track list, so the
                // position is used directly; an interstitial is requested after every tap.
                Track selectedTrack = getMainActivity().getTrackList().get(position);

                onClickAction(selectedTrack, downloadFAB, downloadStartFAB, trackImageView, view, position);
                getMainActivity().showInterstitial();
            }
        });

        downloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                CircularImageView trackImageView = view.findViewById(R.id.trackImageView);
                FloatingActionButton downloadFAB = view.findViewById(R.id.downloadFAB);
                FloatingActionButton downloadStartFAB = view.findViewById(R.id.downloadStartFAB);
                // The download list only holds tracks not downloaded yet
                Track selectedTrack = downloadTrackList.get(position);

                // While this list is visible isDownloadActionPressed is true, so the position
                // reaches only the mark-toggling branches of onClickAction, which never index the
                // main list with it.
                onClickAction(selectedTrack, downloadFAB, downloadStartFAB, trackImageView, view, position);
            }
        });

        // Drops the seek bar's default padding.
        progressBar.setPadding(0, 0, 0, 0);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeking happens only when the finger is lifted, so one drag sends a single position
            // to PlayingService instead of one per progress change.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = progressBar.getProgress();
                PlayingService.changeSeekBar(progress);
            }
        });

        playIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controls.playControl(context.getApplicationContext());
            }
        });
        pauseIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controls.pauseControl(context.getApplicationContext());
            }
        });
        nextIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controls.nextControl(context.getApplicationContext(), true);
            }
        });
        previousIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controls.previousControl(context.getApplicationContext(), true);
            }
        });
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips shuffle, persists it, then sets the icon from the new value.
                settings.setPlayingShuffle(!settings.isPlayingShuffle());
                settings.save();
                if (settings.isPlayingShuffle()) {
                    shuffleButton.setImageResource(R.drawable.ic_shuffle_active);
                } else {
                    shuffleButton.setImageResource(R.drawable.ic_shuffle);
                }
            }
        });
        repeatModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles the stored mode NONE → ALL → ONE → NONE, choosing the matching icon, then
                // persists the new mode.
                Settings.RepeatMode repeatMode = null;
                int imgRes = 0;
                if (settings.getPlayingRepeatMode() == Settings.RepeatMode.REPEAT_NONE.getValue()) {
                    repeatMode = Settings.RepeatMode.REPEAT_ALL;
                    imgRes = R.drawable.ic_repeat_active;
                } else if (settings.getPlayingRepeatMode() == Settings.RepeatMode.REPEAT_ALL.getValue()) {
                    repeatMode = Settings.RepeatMode.REPEAT_ONE;
                    imgRes = R.drawable.ic_repeat_one_active;
                } else if (settings.getPlayingRepeatMode() == Settings.RepeatMode.REPEAT_ONE.getValue()) {
                    repeatMode = Settings.RepeatMode.REPEAT_NONE;
                    imgRes = R.drawable.ic_repeat;
                }
                repeatModeButton.setImageResource(imgRes);
                settings.setPlayingRepeatMode(repeatMode.getValue());
                settings.save();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides one of the two buttons up front; changeButton later makes the final choice if the
        // block below reaches it.
        if (MainActivity.TRACK_PAUSED) {
            pauseIB.setVisibility(View.GONE);
        } else {
            playIB.setVisibility(View.GONE);
        }

        textBufferDuration.setVisibility(View.VISIBLE);
        // A fresh handler replaces MainActivity.PROGRESSBAR_HANDLER on every resume; each message
        // carries an Integer array where index 0 is shown as formatted time and index 2 becomes
        // the seek bar position.
        MainActivity.PROGRESSBAR_HANDLER = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Integer[] progress = (Integer[]) msg.obj;

                textBufferDuration.setText(UtilFunctions.getDuration(progress[0]));
                if (progress[2] == 0) {
                    progressBar.setProgress(0);
                } else {
                    progressBar.setProgress(progress[2]);
                }
            }
        };
        // Every step below sits in one try, so any exception skips the remaining steps, including
        // the final changeButton, without notice.
        try {
            boolean isServiceRunning = UtilFunctions
                    .isServiceRunning(PlayingService.class.getName(), context.getApplicationContext());

            if (isServiceRunning) {
                updateUI();
                changeButton();
                textDuration.setText(UtilFunctions.getDuration(getMainActivity().getTrackList().get(
                        MainActivity.TRACK_NUMBER).getDuration()));
                // Converts the track number to a child index among visible rows: track 12 with
                // first visible position 10 gives child 2; a row scrolled off screen yields null
                // and ends the block via the catch.
                mediaListView.getChildAt(MainActivity.TRACK_NUMBER - mediaListView.getFirstVisiblePosition()).setBackgroundColor(context
                        .getResources().getColor(R.color.selected_to_download));
            } else {
                // No playback service means nothing is playing, so the now-playing bar is hidden.
                linearLayoutPlayingSong.setVisibility(View.GONE);
            }

            changeButton();

        } catch (Exception e) {
        }
    }

    /**
     * Shows the current track's title from MainActivity.TRACK_LIST, redraws the list and reveals
     * the now-playing bar; any exception, such as an out-of-range TRACK_NUMBER, leaves the UI as
     * it was.
     */
    public static void updateUI() {
        try {
            Track data = MainActivity.TRACK_LIST.get(MainActivity.TRACK_NUMBER);
            playingSong.setText(data.getTitle());
            trackListAdapter.notifyDataSetChanged();
            linearLayoutPlayingSong.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Exactly one of play and pause stays visible, following TRACK_PAUSED; the repeat and shuffle
     * icons are then redrawn from the stored settings, and an unmatched repeat value leaves the
     * resource id at 0.
     */
    public static void changeButton() {
        if (MainActivity.TRACK_PAUSED) {
            pauseIB.setVisibility(View.GONE);
            playIB.setVisibility(View.VISIBLE);
        } else {
            pauseIB.setVisibility(View.VISIBLE);
            playIB.setVisibility(View.GONE);
        }

        int repeatImgRes = 0;
        if (settings.getPlayingRepeatMode() == Settings.RepeatMode.REPEAT_NONE.getValue()) {
            repeatImgRes = R.drawable.ic_repeat;
        } else if (settings.getPlayingRepeatMode() == Settings.RepeatMode.REPEAT_ALL.getValue()) {
            repeatImgRes = R.drawable.ic_repeat_active;
        } else if (settings.getPlayingRepeatMode() == Settings.RepeatMode.REPEAT_ONE.getValue()) {
            repeatImgRes = R.drawable.ic_repeat_one_active;
        }
        repeatModeButton.setImageResource(repeatImgRes);

        int shuffleImgRes;
        if (settings.isPlayingShuffle()) {
            shuffleImgRes = R.drawable.ic_shuffle_active;
        } else {
            shuffleImgRes = R.drawable.ic_shuffle;
        }
        shuffleButton.setImageResource(shuffleImgRes);
    }

    public static void changeUI() {
        updateUI();
        changeButton();
    }

    /**
     * Three cases: in selection mode a marked track is unmarked, an unmarked one is marked;
     * outside it the row at rowId is played.
     */
    private void onClickAction(Track selectedTrack,
                               FloatingActionButton downloadFAB, FloatingActionButton downloadStartFAB,
                               CircularImageView trackImageView, View view, int rowId) {
        if (isDownloadActionPressed && selectedTrack.getDownload()) {
            selectedTrack.setDownload(false);
            downloadFAB.setVisibility(View.GONE);
            downloadStartFAB.setVisibility(View.VISIBLE);
            trackImageView.setVisibility(View.GONE);
            view.setBackgroundColor(context.getResources().getColor(R.color.myTextPrimaryColor));

            // Stops at the first still-marked track; only reaching the last index unmarked clears
            // selection mode. Marks [no, no, yes] break at index 2 and keep the mode; [no, no, no]
            // reach index 2 = size - 1 and clear it. An empty list does nothing.
            for (int i = 0; i < downloadTrackList.size(); i++) {
                if (!downloadTrackList.get(i).getDownload()) {
                    if (i == downloadTrackList.size() - 1) {
                        selectToDownload = false;
                        trackListAdapter.notifyDataSetChanged();
                    }
                } else {
                    break;
                }
            }
        } else if (isDownloadActionPressed) {
            selectedTrack.setDownload(true);
            downloadFAB.setVisibility(View.VISIBLE);
            downloadStartFAB.setVisibility(View.GONE);
            trackImageView.setVisibility(View.GONE);
            view.setBackgroundColor(context.getResources().getColor(R.color.selected_to_download));
        } else {
            // Playback is refused only when offline and the track has no local path; the service
            // is stopped in both the try and the catch so it stops even if hiding the bar throws.
            if (!UtilFunctions.checkInternetConnection(context) &&
                    getMainActivity().getTrackList().get(rowId).getPath() == null) {
                Toast.makeText(context, context.getResources().getString(R.string.network_connection_error), Toast.LENGTH_LONG)
                        .show();
                try {
                    linearLayoutPlayingSong.setVisibility(View.GONE);
                    Intent i = new Intent(context, PlayingService.class);
                    context.stopService(i);
                } catch (Exception e) {
                    Intent i = new Intent(context, PlayingService.class);
                    context.stopService(i);
                }
            } else {
                // Shared state is set before the service is started or signalled, then a running
                // service is sent an empty message on TRACK_CHANGE_HANDLER instead of being
                // started again.
                MainActivity.TRACK_PAUSED = false;
                MainActivity.TRACK_NUMBER = rowId;

                textDuration.setText(UtilFunctions.getDuration(getMainActivity().getTrackList().get(
                        MainActivity.TRACK_NUMBER).getDuration()));
                boolean isServiceRunning = UtilFunctions
                        .isServiceRunning(PlayingService.class.getName(), context.getApplicationContext());
                if (!isServiceRunning) {
                    Intent i = new Intent(context.getApplicationContext(), PlayingService.class);
                    context.startService(i);
                } else {
                    MainActivity.TRACK_CHANGE_HANDLER.sendMessage(MainActivity.TRACK_CHANGE_HANDLER
                            .obtainMessage());
                }
                updateUI();
                changeButton();
            }
        }
    }

    protected MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The download item toggles: first press enters selection mode via the permission check,
        // second press ends it and queues the marked tracks.
        if (id == R.id.action_download) {
            if (!isDownloadActionPressed) {
                requestStoragePermissionGranted();
            } else {
                isDownloadActionPressed = false;
                // Marked tracks are matched to main-list indices by title: a marked track whose
                // title sits at index 4 adds 4, and two main tracks with the same title would both
                // be added.
                for (int i = 0; i < downloadTrackList.size(); i++) {
                    if (downloadTrackList.get(i).getDownload()) {
                        for (int j = 0; j < getMainActivity().getTrackList().size(); j++) {
                            if (getMainActivity().getTrackList().get(j).getTitle().equals(downloadTrackList.get(i).getTitle())) {
                                downloadList.add(j);
                            }
                        }
                        // Marks are cleared as they are read, so the next selection starts
                        // unmarked.
                        downloadTrackList.get(i).setDownload(false);
                    }
                }
                mediaListView.setVisibility(View.VISIBLE);
                downloadListView.setVisibility(View.GONE);
                trackListAdapter.notifyDataSetChanged();
                selectToDownload = false;
                // When offline a toast is shown and no download starts, though marks are already
                // cleared and the indices stay in downloadList.
                if (!UtilFunctions.checkInternetConnection(getActivity())) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.network_connection_error), Toast.LENGTH_LONG)
                            .show();
                } else {
                    if (downloadList.size() > 0) {
                        MainActivity.downloadList = downloadList;
                        boolean isServiceRunning = UtilFunctions
                                .isServiceRunning(DownloadService.class.getName(), context.getApplicationContext());
                        // An already running DownloadService is not started again.
                        if (!isServiceRunning) {
                            Intent i = new Intent(context.getApplicationContext(),
                                    DownloadService.class);
                            context.startService(i);
                        }
                    }
                }
                trackListAdapter.setDownloadAction(false);
                trackListAdapter.notifyDataSetChanged();
            }
        } else if (id == R.id.action_about) {
            // Any dialog already tagged "dialog" is removed first, and the back stack entry lets
            // Back dismiss the new one.
            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            DialogFragment aboutDialog = new AboutFragment();
            aboutDialog.show(ft, "dialog");
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Show the rating dialog with YES, NO and LATER options.
     */
    private void showRatingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rate_app_title);
        builder.setMessage(R.string.rate_app_message);

        builder.setPositiveButton(R.string.rate_app_rate, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the store app's page through the market scheme, falling back to the web
                // page when no app handles that scheme.
                final String appPackageName = context.getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id="
                                    + appPackageName)));
                }
                hideRatingDialogForever();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideRatingDialogForever();
            }
        });

        // The later button has no listener and only dismisses; the last shown time is still
        // updated below, so the next offer waits another 48 hours.
        builder.setNeutralButton(R.string.rate_app_later, null);
        // Outside taps and Back cannot dismiss it, so one of the three buttons must be chosen.
        builder.setCancelable(false);
        builder.show();

        // Runs as soon as the dialog is shown, whatever button is later chosen.
        updateLastShownDate();
    }

    /**
     * Check if rating dialog can be shown.
     *
     * @return true when rating dialog can be shown, false otherwise
     */
    private boolean canShowRatingDialog() {
        boolean canShow = false;
        if (!settings.isRatingDisabled()) {

            // The first check seeds the time with now, so a first launch at time t becomes
            // eligible only once now exceeds t + 172,800,000 ms, two days later.
            if (settings.getRatingLastShown() == 0) {
                settings.setRatingLastShown(new Date().getTime());
                settings.save();
            }

            if (new Date().getTime() > settings.getRatingLastShown()
                    + RATING_DIALOG_DELAY_MILLIS) {
                canShow = true;
            }
        }
        return canShow;
    }

    /**
     * Hide the rating dialog forever.
     */
    private void hideRatingDialogForever() {
        // Once set, canShowRatingDialog returns false on every later check.
        settings.setRatingDisabled(true);
        SettingsService.update(settings);
    }

    /**
     * Update the settings last shown date to now.
     */
    private void updateLastShownDate() {
        settings.setRatingLastShown(new Date().getTime());
        SettingsService.update(settings);
    }

    /**
     * Enters selection mode: rebuilds downloadTrackList from tracks not downloaded before, gives
     * it its own adapter in download mode and swaps it in for the main list.
     */
    public void completeDownloadProcessAfterRequestPermission() {
        isDownloadActionPressed = true;
        trackListAdapter.setDownloadAction(isDownloadActionPressed);
        downloadTrackList.clear();
        for (int i = 0; i < getMainActivity().getTrackList().size(); i++) {
            if (!UtilFunctions.isTrackDownloadedBefore(getMainActivity().getTrackList().get(i))) {
                downloadTrackList.add(getMainActivity().getTrackList().get(i));
            }
        }
        TrackListAdapter downloadTrackListAdapter = new TrackListAdapter(getActivity(),
                R.layout.track_list, downloadTrackList);

        downloadListView.setAdapter(downloadTrackListAdapter);
        downloadTrackListAdapter.setDownloadAction(isDownloadActionPressed);
        mediaListView.setVisibility(View.GONE);
        downloadListView.setVisibility(View.VISIBLE);
    }

    public void requestStoragePermissionGranted() {
        // Granted permission goes straight to selection mode; otherwise the rationale dialog is
        // shown when the system asks for one, or the permission is requested directly.
        if (ContextCompat.checkSelfPermission(getMainActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStoragePermissionDeniedDialog();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            completeDownloadProcessAfterRequestPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                // An empty result array, which a cancelled request can give, is treated as denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    completeDownloadProcessAfterRequestPermission();
                } else {
                    showStoragePermissionDeniedDialog();
                }
                return;
        }
    }

    private void showStoragePermissionDeniedDialog() {
        StoragePermissionDeniedFragment storagePermissionDeniedFragment =
                new StoragePermissionDeniedFragment();
        storagePermissionDeniedFragment.setStoragePermissionDeniedDialogListener(
                new StoragePermissionDeniedDialogListener());
        FragmentTransaction fragmentTransaction = getMainActivity().getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.add(storagePermissionDeniedFragment, null);
        // Allows the commit even after the activity has saved its state, at the cost that the
        // dialog may be lost if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Receives the denied-permission dialog's buttons: positive asks for the permission again,
     * negative does nothing.
     */
    public class StoragePermissionDeniedDialogListener implements StoragePermissionDeniedFragment.StoragePermissionDeniedDialogListener {

        @Override
        public void onPositiveButton(DialogFragment dialog) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_EXTERNAL_STORAGE);

        }

        @Override
        public void onNegativeButton(DialogFragment dialog) {

        }
    }
}
