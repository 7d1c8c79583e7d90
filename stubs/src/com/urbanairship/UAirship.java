/*
 * Stand-in for Urban Airship's UAirship (not served by any registry here): takeOff records that
 * push is set up; nothing is sent anywhere.
 */
package com.urbanairship;

import android.app.Application;

public class UAirship {

    private static final UAirship INSTANCE = new UAirship();

    private boolean flying;

    public static UAirship shared() {
        return INSTANCE;
    }

    public static void takeOff(Application application, AirshipConfigOptions options) {
        INSTANCE.flying = true;
        Logger.info("Take off with app key " + options.getAppKey());
    }

    public boolean isFlying() {
        return flying;
    }
}
