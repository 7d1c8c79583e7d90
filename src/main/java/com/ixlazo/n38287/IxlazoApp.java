/*
 * Application object that runs before any activity. It loads config.properties from assets into
 * the static config, enables push through UAirship when a key and secret are configured, and sets
 * up the shared image loader. It also keeps a static flag, set and cleared by HomeActivity's
 * onResume and onPause, that records whether that activity is in the foreground.
 */
package com.ixlazo.n38287;

import android.app.Application;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ixlazo.n38287.push.PushReceiver;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.io.IOException;

public class IxlazoApp extends Application {
    public static final String TAG = IxlazoApp.class.getName();

    public static final String CONTENT_PROVIDER_AUTHORITY = "content://com.ixlazo.n38287.provider";
    
    public static final String INDEX_HTML_PATH = CONTENT_PROVIDER_AUTHORITY + "/assets/www/index.html";

    /**
     * Keys looked up in config.properties.
     */
    public static final String IXLAZO_API = "ixlazoApi";
    public static final String NETWORK_ID = "networkId";

    public static final String LOAD_LOCAL_RESOURCES = "loadLocalResources";
    public static final String LOAD_LOCAL_STYLESHEET = "loadLocalStylesheet";
    public static final String DESIGN_MODE = "designMode";
    public static final String DEBUG = "debug";

    private static final String CONFIG_FILENAME = "config.properties";
    
    /**
     * Has the same value as the asset file name, "config.properties".
     */
    public static final String CONFIG_PREFS = CONFIG_FILENAME;
    /**
     * Null until onCreate runs; other classes read their settings through it.
     */
    public static AssetsProperties config;
    
    /**
     * Read by HomeActivity's WebViewClient when routing links.
     */
    private static boolean activityVisible;
    
    public static boolean isActivityVisible() {
        return activityVisible;
    }
    public static void activityResumed() {
        activityVisible = true;
    }
    public static void activityPaused() {
        activityVisible = false;
    }
    @Override
    public void onCreate() {
    	super.onCreate();

        config = new AssetsProperties(this);
        
        try {
            config.load(CONFIG_FILENAME);
        } catch (IOException e) {
            // A missing or unreadable config file aborts application start instead of continuing
            // without settings.
            throw new RuntimeException("Application configuration could not be loaded.", e);
        }

        initUAirship();
        initImageLoader();
    }

    private void initUAirship() {
        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);

        // Without both an app key and a secret, push setup is skipped entirely.
        if (TextUtils.isEmpty(options.getAppKey()) || TextUtils.isEmpty(options.getAppSecret())) {
            return; // missing push notification key and secret
        }

        // Initialize UAirship
        UAirship.takeOff(this, options);

        PushManager.enablePush();

        // Set notification receiver
        PushManager.shared().setIntentReceiver(PushReceiver.class);

        final PushPreferences prefs = PushManager.shared().getPreferences();
        prefs.setSoundEnabled(true);
        prefs.setVibrateEnabled(true);

        String apid = PushManager.shared().getAPID();
        // Logs the device's push identifier.
        Logger.info("IxlaZo App APID: " + apid);
    }

    private void initImageLoader() {
        // ----------- Initialize ImageLoader ----------

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Loading threads run at priority 3 (NORM_PRIORITY 5 minus 2). LIFO serves the newest
        // request first, disk cache files are named by MD5 hash, and only one decoded size per
        // image is kept in memory. Images cache in memory and on disk by default and fade in over
        // 300 ms.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(new Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .defaultDisplayImageOptions(defaultOptions)
            .build();

        // The ImageLoader singleton is configured here once, before any activity loads images.
        ImageLoader.getInstance().init(config);
    }
}
