/*
 * Shows a Flurry banner inside an empty FrameLayout. On create, the fragment registers itself as
 * the SDK-wide ad listener. load fetches an ad for the unit id into the frame on the UI thread,
 * and when the space reports an ad it is displayed into the same frame. The success and failure
 * callbacks set the inherited loaded flag, and test ads are enabled only in debug builds.
 */
package com.ixlazo.fragment.ads;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.ixlazo.n38287.BuildConfig;

public class FlurryAdsFragment extends AdvertisementFragment implements FlurryAdListener {

    public static final String TAG = FlurryAdsFragment.class.getName();

    /**
     * The ad is fetched into and displayed in this container. It is created with the view, so load
     * needs the view in place.
     */
    private FrameLayout mBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAds.setAdListener(this);
        FlurryAds.enableTestAds(BuildConfig.DEBUG);
    }

    /**
     * Releases the global listener before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        FlurryAds.setAdListener(null);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mBanner = new FrameLayout(getActivity());
        return mBanner;
    }

    @Override
    public void load() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlurryAds.fetchAd(getActivity(), getUnitId(), mBanner, FlurryAdSize.BANNER_BOTTOM);
            }
        });
    }

    @Override
    public void onAdClicked(String adSpace) {
    }

    @Override
    public void onAdClosed(String adSpace) {
    }

    @Override
    public void onAdOpened(String adSpace) {
    }

    @Override
    public void onApplicationExit(String adSpace) {
    }

    @Override
    public void onRenderFailed(String adSpace) {
        Log.w(TAG, "Ad render failed: "+adSpace);
        // A render failure clears loaded just as a fetch failure does, so the flag follows the
        // latest attempt.
        loaded = false;
    }

    @Override
    public void onVideoCompleted(String adSpace) {
    }

    @Override
    public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
        return false;
    }

    @Override
    public void spaceDidFailToReceiveAd(String adSpace) {
        Log.w(TAG, "Ad failed to load: "+adSpace);
        // This failure path also clears loaded, so a banner that had loaded before counts as not
        // loaded after a failed refetch.
        loaded = false;
    }

    @Override
    public void spaceDidReceiveAd(String adSpace) {
        Log.d(TAG, "Ad received: "+adSpace);
        // The fetched ad is placed into mBanner only here, after its space reports it.
        FlurryAds.displayAd(getActivity(), adSpace, mBanner);
        loaded = true;
    }

    @Override
    public void onRendered(String adSpace) {
    }

}
