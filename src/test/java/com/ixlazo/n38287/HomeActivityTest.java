package com.ixlazo.n38287;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsWithPageAndInterfaces() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(IxlazoApp.INDEX_HTML_PATH, shadowOf(webView).getLastLoadedUrl());
        for (String name : new String[] {"seStorage", "seNativeStorage", "seDevice", "seAdvertisement",
                "seActivityIndicator", "seDialog", "sePush", "seMedia", "seNavigation", "seLocation",
                "seAppirater", "seAudioPlayer"}) {
            assertNotNull(name, shadowOf(webView).getJavascriptInterface(name));
        }
    }
}
