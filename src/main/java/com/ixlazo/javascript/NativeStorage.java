/*
 * Backs a key-value store for the page with one UTF-8 file per key in a nativeStorage directory
 * under the app's files dir. getItem reads the file, setItem replaces it and removeItem deletes
 * it.
 */
package com.ixlazo.javascript;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * JavaScript bridge storing each value in a file of its own under the app's files dir, so that
 * large values fit; the key is encoded into a safe file name.
 */
public class NativeStorage {

    public static final String JS_INTERFACE_NAME = "seNativeStorage";

    private static final String TAG = NativeStorage.class.getName();
    private static final String DIR_NAME = "nativeStorage";

    private final File dir;

    public NativeStorage(Context context) {
        this.dir = new File(context.getFilesDir(), DIR_NAME);
    }

    private File fileFor(String key) throws UnsupportedEncodingException {
        // URL-encoding turns every '/' into %2F, so a key like a/b names one file in dir rather
        // than a subdirectory.
        return new File(dir, URLEncoder.encode(key, "UTF-8"));
    }

    @JavascriptInterface
    public String getItem(String key) {
        try {
            File file = fileFor(key);
            // A key never set, or a directory not yet created, gives null; a read error is logged
            // and also gives null.
            return file.exists() ? Files.toString(file, Charsets.UTF_8) : null;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        try {
            // The directory is created before each write because the constructor does not create
            // it; Files.write then replaces the whole file.
            dir.mkdirs();
            Files.write(value, fileFor(key), Charsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @JavascriptInterface
    public void removeItem(String key) {
        try {
            // Removing a key that has no file does nothing and reports nothing.
            fileFor(key).delete();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
