package com.ixlazo.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixlazo.n38287.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The params JSON is URL-encoded onto the URL, and the dialog's WebView must load
     * /twitter/signin on the given network host.
     */
    private WebView openTwitter(Page page) throws Exception {
        page.open("device://ui/showTwitterDialog/", "{\"networkHost\":\"net.example\",\"callback\":\"cb\"}");
        TwitterDialog dialog = (TwitterDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://net.example/twitter/signin", shadowOf(webView).getLastLoadedUrl());
        return webView;
    }

    @Test
    public void twitterCallbackReachesPage() throws Exception {
        Page page = Page.start();
        WebView webView = openTwitter(page);
        // A URL off the network host is not intercepted and loads in the dialog.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://api.example/authorize?x=1"));
        // The return URL on the network host is intercepted; its oauth_token and oauth_verifier
        // reach the callback and the dialog closes.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "http://net.example/done?oauth_token=token&oauth_verifier=verifier"));
        Page.idle();
        assertEquals("javascript:cb(\"token\",\"verifier\")", page.loaded.get(page.loaded.size() - 1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deniedTwitterSignInPostsNothing() throws Exception {
        Page page = Page.start();
        WebView webView = openTwitter(page);
        int before = page.loaded.size();
        // A denied return is still intercepted and closes the dialog, but posts nothing to the
        // page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://net.example/done?denied=abc"));
        Page.idle();
        assertEquals(before, page.loaded.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void facebookAndJanrainReachTheirCallbacks() throws Exception {
        Page page = Page.start();
        page.open("device://ui/showFacebookDialog/", "{\"appId\":\"42\",\"callback\":\"fb\"}");
        // Only the "fb-42-" start of the Facebook result is fixed, so the check ignores the rest.
        assertTrue(page.loaded.get(page.loaded.size() - 1).startsWith("javascript:fb(\"fb-42-"));
        page.open("device://ui/showJanRainDialog/", "{\"appId\":\"app\",\"providers\":\"Twitter\",\"callback\":\"jr\"}");
        // The JanRain result joins the prefix "jr", the app id and the lower-cased provider name.
        assertEquals("javascript:jr(\"jr-app-twitter\")", page.loaded.get(page.loaded.size() - 1));
    }
}
