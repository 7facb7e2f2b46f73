/*
 * Static ActiveAndroid helpers that load all Track rows and save a track after clearing its
 * download flag.
 */
package com.pririmex.alainalhasadroqia.utils;

import com.activeandroid.query.Select;
import com.pririmex.alainalhasadroqia.model.Track;

import java.util.List;

public class TrackService {

    public static List<Track> getAllTracks() {
        @SuppressWarnings("unchecked")
        List<Track> trackList = new Select().all().from(Track.class).execute();
        return trackList;
    }

    public static void updateTrack(Track track) {
           // The download flag is always cleared before the save.
           track.setDownload(false);
           track.save();
    }

}
