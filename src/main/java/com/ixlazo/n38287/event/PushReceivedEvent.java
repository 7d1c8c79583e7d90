package com.ixlazo.n38287.event;

import android.content.Intent;

/**
 * A push notification received while the activity is visible.
 */
public class PushReceivedEvent {

    /**
     * The Urban Airship intent as received, extras included.
     */
    private final Intent intent;

    public PushReceivedEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
