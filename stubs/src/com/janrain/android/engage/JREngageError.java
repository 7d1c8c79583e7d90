/* Stand-in for Janrain Engage's JREngageError (not served by any registry here). */
package com.janrain.android.engage;

public class JREngageError {
}
