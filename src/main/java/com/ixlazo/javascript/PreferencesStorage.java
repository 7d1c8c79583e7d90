/*
 * Exposes a string key-value store to page JavaScript; each call reads or writes one private
 * SharedPreferences file, so values outlive the page and the process.
 */
package com.ixlazo.javascript;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

/**
 * JavaScript bridge storing strings in SharedPreferences of its own, like the page's
 * localStorage.
 */
public class PreferencesStorage {

    public static final String JS_INTERFACE_NAME = "seStorage";

    private static final String PREFS_NAME = "com.ixlazo.javascript.storage";

    private final SharedPreferences prefs;

    public PreferencesStorage(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @JavascriptInterface
    public String getItem(String key) {
        // An absent key gives null, as localStorage.getItem does.
        return prefs.getString(key, null);
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        // commit() writes synchronously, so the value is on disk before the JavaScript call
        // returns.
        prefs.edit().putString(key, value).commit();
    }

    @JavascriptInterface
    public void removeItem(String key) {
        prefs.edit().remove(key).commit();
    }
}
