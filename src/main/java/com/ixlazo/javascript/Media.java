/*
 * Lets the page pick an image. getPicture stores the page's callback names and opens an
 * ACTION_GET_CONTENT chooser. The activity must forward its onActivityResult here so that the
 * result is posted on the bus as a call of one of those callbacks.
 */
package com.ixlazo.javascript;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.ixlazo.n38287.event.BusProvider;
import com.ixlazo.n38287.event.MainThreadBus;
import com.ixlazo.n38287.event.WebViewLoadEvent;
import com.squareup.otto.Bus;

/**
 * JavaScript bridge letting the page pick an image with the device's picker; the result reaches
 * the page's success callback with the image's uri, or its error callback.
 */
public class Media {

    public static final String JS_INTERFACE_NAME = "seMedia";

    public static final int REQUEST_GET_PICTURE = 0x5e01;

    private final Bus bus = new MainThreadBus(BusProvider.getInstance());
    private final Activity activity;

    /**
     * Only one pick is tracked; a second getPicture before the result arrives replaces both
     * callbacks.
     */
    private String successCallback;
    private String errorCallback;

    public Media(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void getPicture(String success, String error) {
        successCallback = success;
        errorCallback = error;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GET_PICTURE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_GET_PICTURE) {
            return;
        }

        // Cancelling, or a result without data, calls the error callback with no argument; success
        // receives the picked content's uri as a string.
        if (resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null) {
            bus.post(WebViewLoadEvent.asJsFunction(successCallback, intent.getData().toString()));
        } else {
            bus.post(WebViewLoadEvent.asJsFunction(errorCallback));
        }
    }
}
