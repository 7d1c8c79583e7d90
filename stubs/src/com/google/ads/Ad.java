/* Stand-in for the legacy AdMob/DFP SDK's Ad (not served by any registry here). */
package com.google.ads;

public interface Ad {
}
