package com.ixlazo.n38287.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the URLs that a WebView cannot show itself (tel:, mailto:, sms:, geo:, market:) to the
 * device; every other URL is left to the subclass.
 */
public class HtmlWebViewClient extends WebViewClient {

    private static final String TAG = HtmlWebViewClient.class.getName();

    private static final String[] DEVICE_SCHEMES = {"tel:", "mailto:", "sms:", "geo:", "market:"};

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        for (String scheme : DEVICE_SCHEMES) {
            if (url.startsWith(scheme)) {
                openWithDevice(view, Uri.parse(url));
                return true;
            }
        }
        return false;
    }

    /** Opens the uri with an app of the device; with none that can, the link does nothing. */
    protected void openWithDevice(WebView view, Uri uri) {
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No activity for " + uri, e);
        }
    }
}
