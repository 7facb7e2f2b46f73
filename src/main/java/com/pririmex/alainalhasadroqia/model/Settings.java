/*
 * Stores app-wide preferences as a row in the ActiveAndroid "settings" table: the first-run time,
 * the playback repeat mode and shuffle flag, and whether the rating prompt is disabled and when it
 * was last shown. Each column is read and written through its own getter and setter pair, and
 * saving is left to the inherited Model methods.
 */
package com.pririmex.alainalhasadroqia.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Settings
 */
@Table(name = "settings")
public class Settings extends Model {

    @Column
    private long appFirstRunTime;

    /**
     * Holds a RepeatMode as its int code, so callers convert with getValue() (for example,
     * REPEAT_ALL is stored as 2); the setter accepts any int, not only 0 to 2.
     */
    @Column
    private int playingRepeatMode;

    @Column
    private boolean PlayingShuffle;

    @Column
    private boolean ratingDisabled;

    @Column
    private long ratingLastShown;

    /**
     * The codes 0, 1 and 2 are what gets written to the playingRepeatMode column.
     */
    public enum RepeatMode{
        REPEAT_NONE(0),
        REPEAT_ONE(1),
        REPEAT_ALL(2);

        private int value;

        RepeatMode(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }


    }

    public long getAppFirstRunTime()
    {
        return this.appFirstRunTime;
    }

    public void setAppFirstRunTime(long appFirstRunTime)
    {
        this.appFirstRunTime = appFirstRunTime;
    }

    public int getPlayingRepeatMode()
    {
        return playingRepeatMode;
    }

    public void setPlayingRepeatMode(int playingRepeatMode)
    {
        this.playingRepeatMode = playingRepeatMode;
    }

    public boolean isPlayingShuffle()
    {
        return PlayingShuffle;
    }

    public void setPlayingShuffle(boolean playingShuffle)
    {
        PlayingShuffle = playingShuffle;
    }

    public boolean isRatingDisabled()
    {
        return ratingDisabled;
    }

    public void setRatingDisabled(boolean ratingDisabled)
    {
        this.ratingDisabled = ratingDisabled;
    }

    public long getRatingLastShown()
    {
        return ratingLastShown;
    }

    public void setRatingLastShown(long ratingLastShown)
    {
        this.ratingLastShown = ratingLastShown;
    }
}
