/*
 * Supplies the banner ad as the fragment's whole view. onCreateView builds an AdView in code,
 * gives it the banner unit id from string resources and starts an ad request before returning the
 * view.
 */
package com.pririmex.alainalhasadroqia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pririmex.alainalhasadroqia.R;

/**
 * The banner ad under the screen.
 */
public class AdsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AdView adView = new AdView(getActivity());
        adView.setAdUnitId(getString(R.string.ads_admob_banner_id));
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
