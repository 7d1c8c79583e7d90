/* Stand-in for Flurry's FlurryAdSize (not served by any registry here). */
package com.flurry.android;

public enum FlurryAdSize {
    BANNER_BOTTOM
}
