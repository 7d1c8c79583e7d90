/*
 * Drives one app start under Robolectric and prints what the screen holds: app name, last URL in
 * the WebView, splash visibility, the JavaScript interfaces found among a fixed list of names, and
 * the stored bundle id with its configuration path.
 */
package com.ixlazo.n38287;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.ixlazo.javascript.AndroidDevice;
import com.ixlazo.n38287.update.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start under Robolectric (README): creates, starts and resumes HomeActivity as
 * Android does, runs the services it starts, and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Registered before the activity is built, so any bind it makes during setup finds a
        // binder.
        AndroidHost.registerBoundServices();
        // setup() takes the activity through create, start, post-create, resume and becoming
        // visible.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the UpdateService intents queued during setup, and those their results queue, with
        // the main looper idled between.
        AndroidHost.runStartedServices();

        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webview));
        System.out.println("App:        " + activity.getString(R.string.app_name));
        System.out.println("WebView:    " + webView.getLastLoadedUrl());
        System.out.println("Splash:     " + (activity.findViewById(R.id.splashscreen).getVisibility() == View.VISIBLE ? "showing" : "hidden"));
        StringBuilder interfaces = new StringBuilder();
        // Only names registered on the WebView are listed.
        for (String name : new String[] {"seStorage", "seNativeStorage", "seDevice", "seAdvertisement",
                "seActivityIndicator", "seDialog", "sePush", "seMedia", "seNavigation", "seLocation",
                "seAppirater", "seAudioPlayer"}) {
            if (webView.getJavascriptInterface(name) != null) {
                // A comma goes before every name but the first.
                interfaces.append(interfaces.length() == 0 ? "" : ", ").append(name);
            }
        }
        System.out.println("Interfaces: " + interfaces);
        // Prints -1 when no bundle configuration id has been stored.
        System.out.println("Bundle:     " + activity.getSharedPreferences(IxlazoApp.CONFIG_PREFS, 0)
                .getLong(UpdateManager.BUNDLE_CONFIGURATION_ID, -1) + ", configuration "
                + ((AndroidDevice) webView.getJavascriptInterface("seDevice")).getConfigurationPath());
    }
}
