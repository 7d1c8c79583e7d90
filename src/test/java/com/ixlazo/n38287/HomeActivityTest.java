/*
 * Robolectric tests of the home activity's startup: the WebView loads the index page, each named
 * bridge is registered, and fine location permission is requested. They also check that dismissing
 * a confirm dialog cancels the JavaScript result.
 */
package com.ixlazo.n38287;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsWithPageAndInterfaces() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(IxlazoApp.INDEX_HTML_PATH, shadowOf(webView).getLastLoadedUrl());
        // Each of these twelve names must be bound as a JavaScript interface on the WebView.
        for (String name : new String[] {"seStorage", "seNativeStorage", "seDevice", "seAdvertisement",
                "seActivityIndicator", "seDialog", "sePush", "seMedia", "seNavigation", "seLocation",
                "seAppirater", "seAudioPlayer"}) {
            assertNotNull(name, shadowOf(webView).getJavascriptInterface(name));
        }
        // The first permission in the last request is fine location.
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void confirmDismissedWithBackIsCancelled() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // A JsResult with no receiver is enough here, because the test reads only its cancelled
        // state through the shadow.
        JsResult result = new JsResult(null);
        shadowOf(webView).getWebChromeClient().onJsConfirm(webView, "", "Leave?", result);
        // Cancelling the dialog, as the back key does, must cancel the result rather than confirm
        // it.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(result).wasCancelled());
    }
}
