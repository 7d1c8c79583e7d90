/*
 * Stand-in for Janrain Engage's JREngage (not served by any registry here). It shows no login:
 * showAuthenticationDialog completes at once through the delegate with a token made from the
 * app id and the provider.
 */
package com.janrain.android.engage;

import android.app.Activity;

import com.janrain.android.engage.types.JRDictionary;

public class JREngage {

    private static final String DEFAULT_PROVIDER = "janrain";

    private final String appId;
    private final JREngageDelegate delegate;

    private JREngage(String appId, JREngageDelegate delegate) {
        this.appId = appId;
        this.delegate = delegate;
    }

    public static JREngage initInstance(Activity activity, String appId, String tokenUrl,
            JREngageDelegate delegate) {
        // tokenUrl is ignored, so jrAuthenticationDidReachTokenUrl never fires; Engage posts the
        // token there.
        return new JREngage(appId, delegate);
    }

    public void setAlwaysForceReauthentication(boolean force) {
    }

    public void showAuthenticationDialog() {
        showAuthenticationDialog(DEFAULT_PROVIDER);
    }

    public void showAuthenticationDialog(String provider) {
        JRDictionary params = new JRDictionary();
        params.put("token", "jr-" + appId + "-" + provider);
        delegate.jrAuthenticationDidSucceedForUser(params, provider);
    }
}
