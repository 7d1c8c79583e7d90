/*
 * Lets page script show, hide and reload ad fragments. There is one fragment per provider, and
 * each is tagged in the fragment manager with the provider name. show reuses the existing fragment
 * when its unit id matches, reloading it and making it visible; otherwise it swaps in a new
 * fragment from the factory inside ads_container. hide and reload act only when a fragment for
 * that provider exists.
 */
package com.ixlazo.javascript;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ixlazo.fragment.ads.AdvertisementFragment;
import com.ixlazo.n38287.R;

public class Advertisement {

    public static final String JS_INTERFACE_NAME = "seAdvertisement";

    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;

    public Advertisement(FragmentActivity activity) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    @JavascriptInterface
    public void show(String provider, String unitId) {
        Log.d(JS_INTERFACE_NAME, "show(provider="+provider+", unitId="+unitId+")");

        // Begun up front. On the reuse path it is committed only when the fragment must be shown
        // again, and otherwise it is dropped.
        FragmentTransaction ft = this.fragmentManager.beginTransaction();

        AdvertisementFragment adFragment =
            (AdvertisementFragment) fragmentManager.findFragmentByTag(provider);

        if (adFragment != null) {
            // If unitId wasn't changed, show ad again and reload it, and exit
            String currentUnitId = adFragment.getUnitId();
            // For example, showing the same provider with the same unit again reloads the ad in
            // place rather than recreating the fragment.
            if (unitId.equals(currentUnitId)) {
                adFragment.load();

                if (adFragment.isHidden()) {
                    ft.show(adFragment);
                    ft.commit();
                }

                return;
            }

            // Keep one ad fragment per provider: the new one replaces it
            ft.remove(adFragment);
        }

        // Create ads fragment if ad with provided id doesn't exists
        adFragment =
            AdvertisementFragment.Factory.create(activity, provider, unitId);

        // When the factory returns null, nothing is committed, so a fragment queued for removal
        // above stays in place.
        if (adFragment != null) {
            // Add fragment to ads container
            ft.add(R.id.ads_container, adFragment, provider);
            ft.commit();
        }
    }

    @JavascriptInterface
    public void hide(String provider) {
        Log.d(JS_INTERFACE_NAME, "hide(provider="+provider+")");

        FragmentTransaction ft = this.fragmentManager.beginTransaction();

        AdvertisementFragment adFragment =
            (AdvertisementFragment)fragmentManager.findFragmentByTag(provider);

        // Only a visible fragment is hidden, so repeated hide calls commit nothing.
        if (adFragment != null && adFragment.isVisible()) {
            ft.hide(adFragment);
            ft.commit();
        }
    }

    @JavascriptInterface
    public void reload(String provider) {
        Log.d(JS_INTERFACE_NAME, "reload(provider="+provider+")");

        AdvertisementFragment adFragment =
            (AdvertisementFragment)fragmentManager.findFragmentByTag(provider);

        if (adFragment != null) {
            adFragment.load();
        }
    }

}
