package com.ixlazo.javascript;

import android.app.Activity;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.ixlazo.n38287.R;
import com.ixlazo.n38287.IxlazoApp;

/**
 * Progress dialog reachable from JavaScript; it cannot be cancelled by the user, so script must
 * call hide.
 */
public class ActivityIndicator extends android.app.Dialog {

    public static final String JS_INTERFACE_NAME = "seActivityIndicator";

    public ActivityIndicator(Activity context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.progress_bar_bg);
        setContentView(R.layout.progress);
        setCancelable(false);
    }

    @Override
    @JavascriptInterface
    public void hide() {
        super.hide();
    }

    /**
     * Skipped while the app is not visible, so script can call show in the background without
     * effect.
     */
    @Override
    @JavascriptInterface
    public void show() {
        if (IxlazoApp.isActivityVisible()) {
            super.show();
        }
    }

}
