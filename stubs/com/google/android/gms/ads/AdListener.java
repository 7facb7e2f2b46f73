package com.google.android.gms.ads;

/**
 * Plain stand-in for the Google Mobile Ads SDK (not served by any registry here): ad events. The
 * stand-in never loads an ad, so it never calls it.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
