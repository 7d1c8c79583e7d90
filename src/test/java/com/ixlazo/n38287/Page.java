package com.ixlazo.n38287;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.ixlazo.n38287.event.BusProvider;
import com.ixlazo.n38287.event.WebViewLoadEvent;
import com.squareup.otto.Subscribe;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Runs HomeActivity as the user starts it and plays the page's part: its calls and URLs. */
public class Page {

    /**
     * Only one Page is live at a time. A new one takes over from this one.
     */
    private static Page current;

    public final ActivityController<HomeActivity> controller;
    public final HomeActivity activity;
    public final WebView webView;
    /** Every URL posted for the WebView since the start. */
    public final List<String> loaded = new ArrayList<>();

    private Page() {
        // The old page stops collecting URLs. Its activity is paused and stopped only while it is
        // still visible, so the app's visibility state follows the new activity.
        if (current != null) {
            BusProvider.getInstance().unregister(current);
            if (IxlazoApp.isActivityVisible()) {
                current.controller.pause().stop();
            }
        }
        // Registered before setup(), which runs the activity through create, start and resume.
        AndroidHost.registerBoundServices();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        // Only events posted after this registration reach loaded.
        BusProvider.getInstance().register(this);
        current = this;
    }

    public static Page start() {
        return new Page();
    }

    @Subscribe
    public void onWebViewLoad(WebViewLoadEvent event) {
        loaded.add(event.getUrl());
    }

    @SuppressWarnings("unchecked")
    public <T> T js(String name) {
        return (T) shadowOf(webView).getJavascriptInterface(name);
    }

    /** Feeds a URL to the web view client, the params JSON URL-encoded, as the page does. */
    public boolean open(String url, String paramsJson) throws Exception {
        // URLEncoder writes spaces as '+'. They become "%20" to match URL percent-encoding, for
        // example "a b" becomes "a%20b".
        return open(url + URLEncoder.encode(paramsJson, "UTF-8").replace("+", "%20"));
    }

    public boolean open(String url) {
        // True when the client handled the URL itself rather than letting the WebView load it.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle();
        return handled;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work on other threads. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Checks for up to 1200 × 25 ms, about 30 s. It returns the final check so the caller can
        // assert on it.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        return condition.getAsBoolean();
    }
}
