/*
 * Stand-in for Flurry Analytics' FlurryAgent (not served by any registry here): it logs
 * sessions and page views instead of sending them.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "Session started for " + context.getClass().getSimpleName() + " with key " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "Session ended for " + context.getClass().getSimpleName());
    }

    public static void onPageView() {
        Log.i(TAG, "Page view");
    }
}
