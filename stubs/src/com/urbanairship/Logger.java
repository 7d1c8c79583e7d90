/* Stand-in for Urban Airship's Logger (not served by any registry here). */
package com.urbanairship;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void info(String message) {
        Log.i("UrbanAirship", message);
    }
}
