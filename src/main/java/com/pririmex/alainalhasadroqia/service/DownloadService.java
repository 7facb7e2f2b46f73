/*
 * Downloads queued tracks one at a time in the background. The queue is a list of indices into
 * MainActivity.TRACK_LIST and is the same list object MainActivity holds. onStartCommand starts a
 * Download task for the first entry when none is running. Each finished task updates the track
 * record, removes that entry, and then either starts the next download or stops the service.
 * Progress appears through one DownloadNotification per track, kept in a static field that the
 * task reads.
 */
package com.pririmex.alainalhasadroqia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pririmex.alainalhasadroqia.R;
import com.pririmex.alainalhasadroqia.activity.MainActivity;
import com.pririmex.alainalhasadroqia.model.Track;
import com.pririmex.alainalhasadroqia.notification.DownloadNotification;
import com.pririmex.alainalhasadroqia.utils.TrackService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service
{
    /**
     * onCreate replaces this with MainActivity's list so both share one queue, and entry 0 is the
     * track being downloaded.
     */
    public static List<Integer> downloadList = new ArrayList<>();
    /**
     * This is static so that repeated start commands can see whether a download is still running
     * and avoid starting a second one.
     */
    private static Download downloadTask;
    public static DownloadNotification downloadNotification = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        downloadList = MainActivity.downloadList;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Sticky restart may deliver a null intent; that is harmless because the intent is never
        // read and the queue drives the work. After the process was killed the static queue is
        // empty, so the service stops; while a download runs, it takes the next entry itself.
        if(downloadList.isEmpty())
        {
            stopSelf();
        }
        else if(downloadTask == null || downloadTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            downloadTracks();
        }
        return Service.START_STICKY;
    }

    /**
     * The queue must not be empty. The notification is created before the task because
     * onPreExecute posts it.
     */
    public void downloadTracks()
    {
        downloadNotification = new DownloadNotification(getApplicationContext(), MainActivity.TRACK_LIST.get(downloadList.get(0)));
        downloadTask = new Download(getApplicationContext(), MainActivity.TRACK_LIST.get(downloadList.get(0)));
        downloadTask.execute();

    }

    private class Download extends AsyncTask<String, Integer, String>
    {

        private Track track;
        private Context context;
        private String finalPath;
        private int progressValue = 0;

        public Download(Context context, Track track)
        {
            this.track = track;
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            downloadNotification.createDownloadNotification();
            progressValue = 0;
        }

        /**
         * Only increases are forwarded, so the notification is rebuilt once per whole percent
         * instead of once per 1 KB chunk. For example, a 5,000,000-byte file sends about 100
         * updates instead of about 4,900.
         */
        @Override
        protected void onProgressUpdate(Integer... values)
        {
            if(values[0] > progressValue)
            {
                progressValue = values[0];
                downloadNotification.onProgressUpdate(values[0]);
            }
        }

        /**
         * This also runs after a failed download. finalPath is then empty, so the track is saved
         * with an empty path and its download flag cleared, and the queue still advances.
         */
        @Override
        protected void onPostExecute(String s)
        {
            this.track.setPath(finalPath);
            this.track.setDownload(false);
            TrackService.updateTrack(track);
            progressValue = 0;
            downloadNotification.cancelDownloadNotification();
            // Removing entry 0 of the shared list advances the queue for both this service and
            // MainActivity.
            downloadList.remove(0);
            if(downloadList.size() > 0)
            {
                downloadTracks();
            }
            else
            {
                Intent i = new Intent(getApplicationContext(), DownloadService.class);
                getApplicationContext().stopService(i);
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                URL url = new URL(track.getUrl());
                HttpURLConnection urlConnection= (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.getInputStream();
                urlConnection.connect();

                // Drives the percentage below. For example, after 512,000 of 2,048,000 bytes,
                // (512000*100)/2048000 = 25. The total is a long, so total*100 does not overflow
                // an int.
                int lengthOfFile = urlConnection.getContentLength();
                // The folder is named after the app under the external storage root. mkdir creates
                // only this last level, and its false result for an existing folder is ignored.
                File downloadFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.context.getResources().getString(R.string.app_name) + "/");
                downloadFolder.mkdir();
                // The file name is the track title, so two tracks with the same title write to the
                // same file.
                File file = new File(downloadFolder, track.getTitle() + ".mp3");
                finalPath = downloadFolder.getAbsolutePath() + "/" + track.getTitle() + ".mp3";

                try (FileOutputStream fileOutput = new FileOutputStream(file);
                     InputStream inputStream = urlConnection.getInputStream())
                {
                    int bufferLength = 0;
                    byte[] buffer = new byte[1024];
                    long total = 0;
                    while ( (bufferLength = inputStream.read(buffer)) > 0 )
                    {
                        total += bufferLength;
                        publishProgress((int)((total*100)/lengthOfFile));
                        fileOutput.write(buffer, 0, bufferLength);
                    }
                }
                finally
                {
                    urlConnection.disconnect();
                }

                // The result is not used; onPostExecute reads finalPath instead.
                return null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                finalPath = "";
                Log.w("Download Error", e);
            } catch (IOException e) {
                e.printStackTrace();
                finalPath = "";
                Log.w("Download Error", e);
            }
            catch (Exception e) {
                finalPath = "";
                Log.w("Download Error", e);
            }

            return null;
        }

    }
}
