/*
 * Builds each row of the track list from the Track objects it is given, in one of two modes chosen
 * by isDownloadAction. Normal mode shows the track's artwork from assets and a marker if the track
 * was downloaded before. Download mode hides the artwork and shows one of two buttons that set or
 * clear the track's download flag and redraw the list. The flags live on the shared Track objects,
 * which is how MainActivity's back handling clears them. The row of the current track is
 * highlighted while PlayingService runs.
 */
package com.pririmex.alainalhasadroqia.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.pririmex.alainalhasadroqia.R;
import com.pririmex.alainalhasadroqia.activity.MainActivity;
import com.pririmex.alainalhasadroqia.customView.CustomTextView;
import com.pririmex.alainalhasadroqia.model.Track;
import com.pririmex.alainalhasadroqia.service.PlayingService;
import com.pririmex.alainalhasadroqia.utils.UtilFunctions;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class TrackListAdapter extends ArrayAdapter<Track> {

    /**
     * The same list is handed to ArrayAdapter, so both see the same Track objects.
     */
    private List<Track> trackList;
    private Context context;
    /**
     * Overwritten on every getView call; it holds only the most recently built row's title view.
     */
    private CustomTextView trackNameTV;
    private LayoutInflater inflator;
    /**
     * Changing it through setDownloadAction does not redraw by itself; callers follow it with
     * notifyDataSetChanged, as MainActivity does.
     */
    private boolean isDownloadAction = false;

    public TrackListAdapter(Context context, int resource, List<Track> objects) {
        super(context, resource, objects);
        this.trackList = objects;
        this.context = context;
        this.inflator = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so every visibility
        // and listener below is set from scratch.
        final View view = inflator.inflate(R.layout.track_list, parent, false);
        final Track track = trackList.get(position);

        trackNameTV = view.findViewById(R.id.textViewTrackName);

        final CircularImageView trackImageView = view.findViewById(R.id.trackImageView);
        final FloatingActionButton downloadFAB = view.findViewById(R.id.downloadFAB);
        final FloatingActionButton downloadStartFAB = view.findViewById(R.id.downloadStartFAB);

        trackNameTV.setText(track.getTitle());
        boolean isServiceRunning = UtilFunctions.isServiceRunning(PlayingService.class.getName(), context.getApplicationContext());

        // Highlights the row at MainActivity.TRACK_NUMBER, but only while the playing service
        // runs. A row marked in download mode uses the same color.
        if (position == MainActivity.TRACK_NUMBER && isServiceRunning) {
            view.setBackgroundColor(context.getResources().getColor(R.color.selected_to_download));
        }

        if (isDownloadAction) {
            // A marked track shows the button that unmarks it; an unmarked track shows the button
            // that marks it.
            if (track.getDownload()) {
                downloadFAB.setVisibility(View.VISIBLE);
                downloadStartFAB.setVisibility(View.GONE);
                trackImageView.setVisibility(View.GONE);
                view.setBackgroundColor(context.getResources().getColor(R.color.selected_to_download));
            } else {
                downloadStartFAB.setVisibility(View.VISIBLE);
                downloadFAB.setVisibility(View.GONE);
                trackImageView.setVisibility(View.GONE);
            }
        } else {
            downloadStartFAB.setVisibility(View.GONE);
            downloadFAB.setVisibility(View.GONE);
            trackImageView.setVisibility(View.VISIBLE);

            Drawable d = null;
            // Artwork is looked up by track id, so id 7 reads roqya/7.jpg. If that asset cannot be
            // opened, roqya/default.png is used instead. Both streams are closed by
            // try-with-resources.
            try (InputStream art = context.getAssets().open("roqya/" + track.getId() + ".jpg")) {
                d = Drawable.createFromStream(art, null);
            } catch (IOException e) {
                try (InputStream art = context.getAssets().open("roqya/default.png")) {
                    d = Drawable.createFromStream(art, null);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            // The decoded drawable is cast to BitmapDrawable to pass its bitmap to the circular
            // image view.
            trackImageView.setImageBitmap(((BitmapDrawable) d).getBitmap());
            // Outside download mode, the downloaded marker follows
            // UtilFunctions.isTrackDownloadedBefore for this track.
            if (UtilFunctions.isTrackDownloadedBefore(track)) {
                view.findViewById(R.id.downloadedImageView).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.downloadedImageView).setVisibility(View.GONE);
            }
        }
        // Listeners are attached in both modes but are reachable only in download mode, where the
        // buttons are visible. Each click flips this row's Track flag and redraws every row, which
        // swaps which button shows.
        downloadStartFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track.setDownload(true);
                TrackListAdapter.this.notifyDataSetChanged();
            }
        });

        downloadFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track.setDownload(false);
                TrackListAdapter.this.notifyDataSetChanged();
            }
        });

        return view;
    }

    public boolean isDownloadAction() {
        return isDownloadAction;
    }

    public void setDownloadAction(boolean downloadAction) {
        isDownloadAction = downloadAction;
    }
}
