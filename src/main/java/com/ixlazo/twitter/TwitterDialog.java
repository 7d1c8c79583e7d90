/*
 * Shows a sign-in page in a WebView dialog and reports the outcome to a DialogListener exactly as
 * it appears in the redirect URLs. A URL with oauth_verifier ends the dialog with onComplete and
 * all its query parameters; one with denied ends it with onCancel, as does cancelling the dialog.
 * A load error ends it with onError, and any other URL loads normally.
 */
package com.ixlazo.twitter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the network host's Twitter sign-in page in a WebView and reports its oauth_token and
 * oauth_verifier once the sign-in pages redirect to the callback.
 */
public class TwitterDialog extends Dialog {

    private static final String TAG = TwitterDialog.class.getName();

    private static final String SIGN_IN_PATH = "/twitter/signin";
    private static final String PARAM_VERIFIER = "oauth_verifier";
    private static final String PARAM_DENIED = "denied";

    public interface DialogListener {
        void onComplete(Bundle values);

        void onCancel();

        void onError();
    }

    private final String url;
    private final DialogListener listener;

    private TwitterDialog(Context context, String url, DialogListener listener) {
        super(context);
        this.url = url;
        this.listener = listener;
    }

    public static TwitterDialog createForNetworkHost(String networkHost, Context context,
            DialogListener listener) {
        return new TwitterDialog(context, "http://" + networkHost + SIGN_IN_PATH, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features are fixed once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new TwitterWebViewClient());
        setContentView(webView);

        // Covers back or touch-outside cancelling; dismiss() below does not call this listener, so
        // each end reports once.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });

        webView.loadUrl(url);
    }

    private class TwitterWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);

            // Every parameter is copied, so ?oauth_token=a&oauth_verifier=b hands both values to
            // onComplete.
            if (uri.getQueryParameter(PARAM_VERIFIER) != null) {
                // Keeps the callback URL itself from loading in the dialog.
                view.stopLoading();
                dismiss();

                Bundle values = new Bundle();
                for (String name : uri.getQueryParameterNames()) {
                    values.putString(name, uri.getQueryParameter(name));
                }
                listener.onComplete(values);
                return true;
            } else if (uri.getQueryParameter(PARAM_DENIED) != null) {
                view.stopLoading();
                dismiss();
                listener.onCancel();
                return true;
            }
            // Sign-in pages that are not the callback load in the WebView.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // Any failed page load closes the dialog.
            Log.e(TAG, "Failing url: " + failingUrl + " because: " + description);
            dismiss();
            listener.onError();
        }
    }
}
