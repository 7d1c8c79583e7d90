/* Stand-in for the Facebook Android SDK's DialogError (not served by any registry here). */
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
