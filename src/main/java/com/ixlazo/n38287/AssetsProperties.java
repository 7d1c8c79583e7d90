/*
 * Loads a properties file by name from the app's assets folder through the Context's AssetManager.
 * The asset stream is closed even when parsing throws, and the resulting entries are logged at
 * debug level.
 */
package com.ixlazo.n38287;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AssetsProperties extends Properties {
	private static final long serialVersionUID = -1845397971627147495L;
	private static final String TAG = AssetsProperties.class.getName();

    private final Context ctx;
    
    public AssetsProperties(Context ctx) {
        this.ctx = ctx;
    }

    public void load(String fileName) throws IOException {
        Resources resources = ctx.getResources();
        AssetManager assetManager = resources.getAssets();

        // open throws IOException when the asset does not exist, so nothing is parsed or logged in
        // that case.
        InputStream inputStream = assetManager.open(fileName);
        try {
            // Delegates to the inherited Properties.load(InputStream); calling load again adds new
            // keys and overwrites keys that are already present.
            load(inputStream);
        } finally {
            inputStream.close();
        }

        Log.d(TAG, fileName + " loaded: " + this);
    }
}
