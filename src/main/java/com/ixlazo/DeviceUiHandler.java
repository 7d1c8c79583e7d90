package com.ixlazo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.janrain.android.engage.JREngage;
import com.janrain.android.engage.JREngageDelegate;
import com.janrain.android.engage.JREngageError;
import com.janrain.android.engage.net.async.HttpResponseHeaders;
import com.janrain.android.engage.types.JRActivityObject;
import com.janrain.android.engage.types.JRDictionary;
import com.ixlazo.n38287.HomeActivity;
import com.ixlazo.n38287.R;
import com.ixlazo.n38287.event.BusProvider;
import com.ixlazo.n38287.event.MainThreadBus;
import com.ixlazo.n38287.event.WebViewLoadEvent;
import com.ixlazo.twitter.TwitterDialog;
import com.squareup.otto.Bus;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUiHandler {

    private static final String TAG = DeviceUiHandler.class.getName();

    /**
     * Every URL this class accepts starts with this prefix, and canHandle tests for it
     * case-sensitively.
     */
    public static final String URL_PREFIX = "device://ui/";

    /**
     * Method names are compared with equals, so "ShowToast" would not match and would fall through
     * to the unknown-method log.
     */
    private static final String METHOD_SHOW_JAN_RAIN_DIALOG = "showJanRainDialog";
    private static final String METHOD_SHOW_FACEBOOK_DIALOG = "showFacebookDialog";
    private static final String METHOD_SHOW_TWITTER_DIALOG = "showTwitterDialog";
    private static final String METHOD_SHOW_TOAST = "showToast";
    private static final String METHOD_SHOW_SHARE_MENU = "showShareMenu";
    private static final String METHOD_HIDE_SPLASH_SCREEN = "hideSplashScreen";
    private static final String METHOD_HIDE_KEYBOARD = "hideKeyboard";

    private static final String PARAM_CALLBACK = "callback";
    private static final String PARAM_TITLE = "title";

    /**
     * Sign-in results from the provider listeners are posted here; this wrapper is built around
     * the shared BusProvider instance.
     */
    private final Bus bus = new MainThreadBus(BusProvider.getInstance());

    /**
     * This is a case-sensitive prefix test, and a null url throws NullPointerException.
     */
    public static boolean canHandle(String url) {
        return url.startsWith(URL_PREFIX);
    }

    public void handle(String url) {
        DeviceUrl deviceUrl = new DeviceUrl(url);

        // A JSONException from any helper, such as one caused by a missing required parameter,
        // aborts only that action and is logged here; nothing is reported back to the page.
        try {
            final String method = deviceUrl.getMethod();
            if (METHOD_SHOW_TOAST.equals(method)) {
                handleShowToast(deviceUrl);
            } else if (METHOD_SHOW_SHARE_MENU.equals(method)) {
                handleShowShareMenu(deviceUrl);
            } else if (METHOD_HIDE_SPLASH_SCREEN.equals(method)) {
                HomeActivity.mApp.hideSplashScreen();
            } else if (METHOD_HIDE_KEYBOARD.equals(method)) {
                handleHideKeyboard();

            } else if (METHOD_SHOW_FACEBOOK_DIALOG.equals(method)) {
                handleShowFacebookDialog(deviceUrl);
            } else if (METHOD_SHOW_JAN_RAIN_DIALOG.equals(method)) {
                handleShowJanRainDialog(deviceUrl);
            } else if (METHOD_SHOW_TWITTER_DIALOG.equals(method)) {
                handleShowTwitterDialog(deviceUrl);
            } else {
                // Unknown methods are ignored except for this debug log.
                Log.d(TAG, "Don't know how to handle: " + method);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Uses the window token of the view with id webview, so that view must exist in
     * HomeActivity.mApp's current layout; otherwise findViewById returns null and this line
     * throws.
     */
    private void handleHideKeyboard() {
        InputMethodManager imm = (InputMethodManager) HomeActivity.mApp
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(HomeActivity.mApp.findViewById(R.id.webview)
                .getApplicationWindowToken(), 0);
    }

    /**
     * callback, appId and providers are required, because getString throws JSONException on a
     * missing key and handle then logs it. The token URL is left null. Only
     * jrAuthenticationDidSucceedForUser reaches the page, and it passes the "token" value from the
     * result dictionary.
     */
    private void handleShowJanRainDialog(DeviceUrl deviceUrl) throws JSONException {
        JSONObject paramsJson = deviceUrl.getParamsJson();
        final String callback = paramsJson.getString("callback");
        String appId = paramsJson.getString("appId");
        String tokenUrl = null;
        final String provider = paramsJson.getString("providers");

        JREngage engage = JREngage.initInstance(
                HomeActivity.mApp,
                appId,
                tokenUrl,
                new JREngageDelegate() {
            @Override
            public void jrSocialPublishJRActivityDidFail(JRActivityObject activity,
                    JREngageError error, String provider) {
                Log.e(TAG, "JR fail");
            }

            @Override
            public void jrSocialDidPublishJRActivity(JRActivityObject activity,
                    String provider) {
                Log.d(TAG, "JR did publish");
            }

            @Override
            public void jrSocialDidNotCompletePublishing() {
                Log.e(TAG, "JR fail");
            }

            @Override
            public void jrSocialDidCompletePublishing() {
                Log.d(TAG, "JR did publish");
            }

            @Override
            public void jrEngageDialogDidFailToShowWithError(JREngageError error) {
                Log.e(TAG, "engage fail");
            }

            @Override
            public void jrAuthenticationDidSucceedForUser(JRDictionary params,
                    String provider) {
                String token = params.getAsString("token");

                bus.post(WebViewLoadEvent.asJsFunction(callback, token));
            }

            @Override
            public void jrAuthenticationDidReachTokenUrl(String tokenUrl,
                    HttpResponseHeaders response, String tokenUrlPayload,
                    String provider) {
                Log.d(TAG, "JR did publish");
            }

            @Override
            public void jrAuthenticationDidNotComplete() {
                Log.e(TAG, "engage fail");
            }

            @Override
            public void jrAuthenticationDidFailWithError(JREngageError error,
                    String provider) {
                Log.e(TAG, "engage fail");
            }

            @Override
            public void jrAuthenticationCallToTokenUrlDidFail(String tokenUrl,
                    JREngageError error, String provider) {
                Log.e(TAG, "engage fail");
            }
        }
        );
        // Requests a fresh login each time instead of reusing an earlier authentication.
        engage.setAlwaysForceReauthentication(true);
        // An empty providers value opens the general dialog. Any other value opens that provider's
        // dialog directly after lowercasing it, so "Twitter" becomes "twitter".
        if (provider != null && !provider.equals("")) {
            engage.showAuthenticationDialog(provider.toLowerCase());
        } else {
            engage.showAuthenticationDialog();
        }
    }

    /**
     * networkHost and callback are required. On completion the page's callback receives the
     * oauth_token and oauth_verifier values in that order; errors and cancellation are only
     * logged.
     */
    private void handleShowTwitterDialog(DeviceUrl deviceUrl) throws JSONException {
        JSONObject paramsJson = deviceUrl.getParamsJson();
        String networkHost = paramsJson.getString("networkHost");
        final String callback = paramsJson.getString("callback");

        TwitterDialog twitterDlg = TwitterDialog.createForNetworkHost(
                networkHost, HomeActivity.mApp,
                new TwitterDialog.DialogListener() {

                    @Override
                    public void onError() {
                        Log.e(TAG, "Twitter error!");
                    }

                    @Override
                    public void onComplete(Bundle values) {
                        String accessToken = values.getString("oauth_token");
                        String accessTokenVerifier = values.getString("oauth_verifier");

                        bus.post(WebViewLoadEvent.asJsFunction(callback, accessToken, accessTokenVerifier));
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "Twitter cancel");
                    }
                });
        twitterDlg.show();
    }

    /**
     * Reconfigures the Facebook object held by HomeActivity with the page's appId, logs out any
     * existing session, then authorizes with the fixed permission list. On success the callback
     * receives the access token read back from the Facebook object, not from the result bundle.
     */
    private void handleShowFacebookDialog(DeviceUrl deviceUrl) throws JSONException {
        JSONObject paramsJson = deviceUrl.getParamsJson();
        String appId = paramsJson.getString("appId");
        final String callback = paramsJson.getString("callback");

        final Facebook facebook = HomeActivity.mApp.getFacebook();

        facebook.setAppId(appId);

        String[] permissions = new String[] {
                "offline_access",
                "read_friendlists",
                "publish_stream",
                "manage_friendlists",
                "email"
        };

        // Logging out first clears any earlier session before authorize runs. Any exception here
        // is swallowed so that authorization still goes ahead.
        try {
            facebook.logout(HomeActivity.mApp);
        } catch (Exception e) {
            // logout failures are ignored
        }

        facebook.authorize(HomeActivity.mApp, permissions, -1, new Facebook.DialogListener() {
            @Override
            public void onFacebookError(FacebookError e) {
                Log.e(TAG, "Facebook error : " + e.getMessage());
            }

            @Override
            public void onError(DialogError e) {
                Log.e(TAG, "Facebook error : " + e.getMessage());
            }

            @Override
            public void onComplete(Bundle values) {
                String accessToken = facebook.getAccessToken();

                bus.post(WebViewLoadEvent.asJsFunction(callback, accessToken));
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "Facebook cancel");
            }
        });

    }

    /**
     * Shows the required text parameter as a short toast at the bottom centre, using the
     * application context.
     */
    private void handleShowToast(DeviceUrl url) throws JSONException {
        Context context = HomeActivity.mApp.getApplicationContext();
        CharSequence text = url.getParamsJson().getString("text");
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * Every parameter is optional here, because optString returns an empty string for an absent
     * key, so none of them raises JSONException.
     */
    private void handleShowShareMenu(DeviceUrl url) throws JSONException {

        JSONObject params = url.getParamsJson();

        String title = params.optString(PARAM_TITLE);

        String sharedUrl = params.optString("sharedUrl");
        String text = params.optString("text");
        // The URL is appended after the text with one space between them. For example, text "Read"
        // and sharedUrl "U" give "Read U", and with no text the result is just "U".
        if (!TextUtils.isEmpty(sharedUrl)) {
            if (!TextUtils.isEmpty(text)) {
                text += " ";
            }

            text += sharedUrl;
        }
        // Nothing is shown without a non-empty title, even when there is text to share.
        if (!TextUtils.isEmpty(title)) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            intent.putExtra(Intent.EXTRA_TEXT, text);

            // The chooser offers every app that accepts a plain-text ACTION_SEND.
            HomeActivity.mApp.startActivity(Intent.createChooser(intent, title));
        }
    }

}
