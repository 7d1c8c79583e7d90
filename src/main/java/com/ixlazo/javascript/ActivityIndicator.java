package com.ixlazo.javascript;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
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

    private final Handler handler = new Handler(Looper.getMainLooper());

    public ActivityIndicator(Activity context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.progress_bar_bg);
        setContentView(R.layout.progress);
        setCancelable(false);
    }

    /**
     * Hidden on the UI thread, as the bridge calls from its own thread.
     */
    @Override
    @JavascriptInterface
    public void hide() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ActivityIndicator.super.hide();
            }
        });
    }

    /**
     * Shown on the UI thread, and skipped while the app is not visible, so script can call show in
     * the background without effect.
     */
    @Override
    @JavascriptInterface
    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (IxlazoApp.isActivityVisible()) {
                    ActivityIndicator.super.show();
                }
            }
        });
    }

}
