package com.google.android.gms.ads;

/**
 * Plain stand-in for the Google Mobile Ads SDK (not served by any registry here): an ad request
 * that carries nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
