/*
 * Stand-in for the Facebook Android SDK's Facebook class (not served by any registry here).
 * It shows no login: authorize completes at once through the listener with a token made from
 * the app id and the permissions asked for.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class Facebook {

    private String appId;
    private String accessToken;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String logout(Context context) {
        accessToken = null;
        // Always "true" here; the SDK returns the server's answer to its logout request.
        return "true";
    }

    public void authorize(Activity activity, String[] permissions, int activityCode,
            DialogListener listener) {
        accessToken = "fb-" + appId + "-" + TextUtils.join(",", permissions);
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
