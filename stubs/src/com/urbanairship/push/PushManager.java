/*
 * Stand-in for Urban Airship's PushManager (not served by any registry here). It keeps what it
 * is given: the intent receiver, the enabled flag and the preferences; its APID is made once.
 */
package com.urbanairship.push;

import android.content.BroadcastReceiver;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private final PushPreferences preferences = new PushPreferences();
    private final String apid = UUID.randomUUID().toString();
    private Class<? extends BroadcastReceiver> intentReceiver;

    public static PushManager shared() {
        return INSTANCE;
    }

    public static void enablePush() {
        INSTANCE.preferences.setPushEnabled(true);
    }

    public static void disablePush() {
        INSTANCE.preferences.setPushEnabled(false);
    }

    public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
        intentReceiver = receiver;
    }

    public PushPreferences getPreferences() {
        return preferences;
    }

    public String getAPID() {
        return apid;
    }
}
