package com.pririmex.alainalhasadroqia;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.pririmex.alainalhasadroqia.model.Settings;
import com.pririmex.alainalhasadroqia.model.Track;
import com.pririmex.alainalhasadroqia.utils.SettingsService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Scanner;

/**
 * Sets up the database. The first run, known by the missing Settings row, loads the track
 * catalog from assets/catalog.sql and saves the one Settings row. This is done as soon as the
 * base context is attached: NotificationBroadcast loads Settings when it is constructed, and a
 * host may construct manifest receivers before Application.onCreate (Robolectric does).
 */
public class AudioApplication extends Application {

    private static Context context;

    public static Context getAppContext() {
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = this;
        ActiveAndroid.initialize(this, Settings.class, Track.class);

        if (SettingsService.load() == null) {
            try (InputStream catalog = getAssets().open("catalog.sql")) {
                ActiveAndroid.execSQL(new Scanner(catalog, "UTF-8").useDelimiter("\\A").next());
            } catch (IOException e) {
                throw new IllegalStateException("The track catalog cannot be read", e);
            }
            Settings settings = new Settings();
            settings.setAppFirstRunTime(new Date().getTime());
            SettingsService.update(settings);
        }
    }
}
