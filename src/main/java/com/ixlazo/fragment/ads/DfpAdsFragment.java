/*
 * Shows a Google Mobile Ads banner as an AdvertisementFragment. The view is created in
 * onCreateView with the unit id from the base class. load issues a request on the UI thread, and
 * the listener callbacks record success or failure in the inherited loaded flag.
 */
package com.ixlazo.fragment.ads;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class DfpAdsFragment extends AdvertisementFragment implements AdListener {

    public static final String TAG = DfpAdsFragment.class.getName();

    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // load uses this view, so it must run only after onCreateView has created it.
        adView = new AdView(getActivity(), AdSize.BANNER, getUnitId());
        adView.setAdListener(this);

        return adView;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // This is null when no view was ever created. It is released before the base teardown.
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void load() {
        // Posted to the UI thread because the JavaScript bridge calls load from its own thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest();
                adView.loadAd(adRequest);
            }
        });
    }


    @Override
    public void onDismissScreen(Ad ad) {
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        Log.w(TAG, "Ad "+ad+" failed to load: "+errorCode);
        loaded = false;
    }

    @Override
    public void onLeaveApplication(Ad ad) {
    }

    @Override
    public void onPresentScreen(Ad ad) {
    }

    @Override
    public void onReceiveAd(Ad ad) {
        Log.d(TAG, "Ad received: "+ad);
        loaded = true;
    }

}
