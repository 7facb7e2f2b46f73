/*
 * Static helpers that read the single Settings row with ActiveAndroid and save changes to it.
 */
package com.pririmex.alainalhasadroqia.utils;

import com.activeandroid.query.Select;
import com.pririmex.alainalhasadroqia.model.Settings;

public class SettingsService {

    public static Settings load() {
        return new Select().from(Settings.class).executeSingle();
    }

    public static void update(Settings setting) {
        setting.save();
    }

}
