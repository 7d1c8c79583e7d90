package com.ixlazo.n38287.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlazo.n38287.HomeActivity;
import com.ixlazo.n38287.IxlazoApp;
import com.ixlazo.n38287.event.BusProvider;
import com.ixlazo.n38287.event.PushReceivedEvent;

/**
 * Receives Urban Airship's push intents: an opened notification starts HomeActivity with it, a
 * push received while the activity is visible is handed to it on the bus.
 */
public class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            Intent launch = new Intent(context, HomeActivity.class);
            // The launch carries the push intent's own action and extras.
            launch.setAction(action);
            if (intent.getExtras() != null) {
                launch.putExtras(intent.getExtras());
            }
            // NEW_TASK is needed to start an activity from a receiver's context. SINGLE_TOP hands
            // the intent to an instance already on top instead of creating another.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(launch);
        } else if (ACTION_PUSH_RECEIVED.equals(action) && IxlazoApp.isActivityVisible()) {
            BusProvider.getInstance().post(new PushReceivedEvent(intent));
        }
    }
}
