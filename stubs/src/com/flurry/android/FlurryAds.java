/*
 * Stand-in for Flurry's FlurryAds (not served by any registry here). fetchAd reports an ad
 * received for the space; displayAd shows a plain placeholder banner in the given container.
 */
package com.flurry.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public final class FlurryAds {

    private static FlurryAdListener listener;

    private FlurryAds() {
    }

    public static void setAdListener(FlurryAdListener adListener) {
        listener = adListener;
    }

    public static void enableTestAds(boolean enable) {
    }

    public static void fetchAd(Context context, String adSpace, ViewGroup container,
            FlurryAdSize size) {
        // Answers at once on this thread; Flurry fetches over the network and calls back later.
        if (listener != null && !listener.shouldDisplayAd(adSpace, FlurryAdType.WEB_BANNER)) {
            listener.spaceDidReceiveAd(adSpace);
        } else {
            displayAd(context, adSpace, container);
        }
    }

    public static void displayAd(Context context, String adSpace, ViewGroup container) {
        TextView banner = new TextView(context);
        banner.setText("Flurry ad: " + adSpace);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.rgb(0xFF, 0xC1, 0x07));
        banner.setMinHeight(50);
        container.removeAllViews();
        container.addView(banner);
        if (listener != null) {
            listener.onRendered(adSpace);
        }
    }
}
