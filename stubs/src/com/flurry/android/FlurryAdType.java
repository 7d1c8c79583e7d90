/* Stand-in for Flurry's FlurryAdType (not served by any registry here). */
package com.flurry.android;

public enum FlurryAdType {
    WEB_BANNER
}
