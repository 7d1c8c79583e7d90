/* Stand-in for the legacy AdMob/DFP SDK's AdSize (not served by any registry here). */
package com.google.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
