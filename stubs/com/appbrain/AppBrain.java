package com.appbrain;

import android.content.Context;

/**
 * Plain stand-in for the AppBrain SDK (not served by any registry here): it loads no ad and
 * reaches no network.
 */
public final class AppBrain {

    private AppBrain() {
    }

    public static void init(Context context) {
    }

    public static void getAds() {
    }
}
