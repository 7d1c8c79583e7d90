/* Stand-in for Urban Airship's PushPreferences (not served by any registry here). */
package com.urbanairship.push;

public class PushPreferences {

    private boolean pushEnabled;
    private boolean soundEnabled;
    private boolean vibrateEnabled;

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public void setVibrateEnabled(boolean enabled) {
        vibrateEnabled = enabled;
    }
}
