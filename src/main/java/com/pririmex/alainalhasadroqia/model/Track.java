package com.pririmex.alainalhasadroqia.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A recitation of the catalog. path is the downloaded file, if any; download marks the track
 * for the next download.
 */
@Table(name = "tracks")
public class Track extends Model {

    @Column
    private String title;

    @Column
    private String url;

    @Column
    private String path;

    /**
     * In milliseconds; 0 until the player has prepared the track once.
     */
    @Column
    private Long duration = 0L;

    @Column
    private boolean download;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean getDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
