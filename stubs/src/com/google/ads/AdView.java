/*
 * Stand-in for the legacy AdMob/DFP SDK's AdView (not served by any registry here). loadAd shows
 * a plain placeholder banner naming the ad unit and reports it received to the listener.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    private final String adUnitId;
    private AdListener listener;

    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        this.adUnitId = adUnitId;
        setGravity(Gravity.CENTER);
        setMinHeight(size.height);
        setTextColor(Color.WHITE);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        setText("DFP ad: " + adUnitId);
        setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        // Reports at once; the SDK calls onReceiveAd only after a network load.
        if (listener != null) {
            listener.onReceiveAd(this);
        }
    }

    public void destroy() {
        listener = null;
    }
}
