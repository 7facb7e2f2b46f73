/*
 * Stateless static helpers that the app calls directly. They format a duration for display, query
 * ActivityManager and ConnectivityManager, check whether a track's saved file is still on disk,
 * and test the platform level before a notification layout is chosen.
 */
package com.pririmex.alainalhasadroqia.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.pririmex.alainalhasadroqia.model.Track;

import java.io.File;
import java.util.Locale;

public class UtilFunctions {

    /**
     * Formats milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    public static String getDuration(long milliseconds) {
        // Integer division drops the leftover milliseconds: 200000 ms becomes 200 s and prints as
        // 3:20, and 3725000 ms prints as 1:02:05.
        long seconds = milliseconds / 1000;
        if (seconds >= 3600) {
            // Locale.US keeps the digits ASCII whatever language the device uses.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names against each running service the system reports;
        // Integer.MAX_VALUE puts no cap on how many are returned.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when the track has a saved path and its file still exists.
     */
    public static boolean isTrackDownloadedBefore(Track track) {
        // An empty path counts as not downloaded, the same as null, before the file system is
        // asked.
        return track.getPath() != null && !track.getPath().equals("") && new File(track.getPath()).exists();
    }

    public static boolean currentVersionSupportBigNotification() {
        // Jelly Bean is API level 16.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
