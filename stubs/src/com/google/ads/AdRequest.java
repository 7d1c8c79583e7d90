/* Stand-in for the legacy AdMob/DFP SDK's AdRequest (not served by any registry here). */
package com.google.ads;

public class AdRequest {

    public enum ErrorCode {
        NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST
    }
}
