package com.ixlazo.n38287.push;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

/**
 * JavaScript bridge turning push notifications on and off; does nothing while push is not set
 * up (no Urban Airship keys).
 */
public class Push {

    public static final String JS_INTERFACE_NAME = "sePush";

    public Push(Context context) {
    }

    @JavascriptInterface
    public void enable() {
        // isFlying() is false until UAirship has taken off, so while push is not set up each call
        // does nothing.
        if (UAirship.shared().isFlying()) {
            PushManager.enablePush();
        }
    }

    @JavascriptInterface
    public void disable() {
        if (UAirship.shared().isFlying()) {
            PushManager.disablePush();
        }
    }

    @JavascriptInterface
    public String getApid() {
        // Null while push is not set up.
        return UAirship.shared().isFlying() ? PushManager.shared().getAPID() : null;
    }
}
