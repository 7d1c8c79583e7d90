/*
 * Coordinates web bundle updates on the app side. It queues work on UpdateService through intents
 * that carry this object as the result receiver, then reacts to each result code by saving state
 * in the shared "config.properties" preferences or by queueing the next step. A full run goes like
 * this: check-and-download, then unpack (started by a caller through unpackUpdate), then rewrite
 * the configuration URIs, then reload the web view against the files-directory configuration.
 * Unpack or rewrite failures fall back to the kept archive or to the packaged assets
 * configuration. The service reads the same preference keys, so both sides must use the same
 * names.
 */
package com.ixlazo.n38287.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.ixlazo.api.LatestVersion;
import com.ixlazo.n38287.IxlazoApp;
import com.ixlazo.n38287.event.BusProvider;
import com.ixlazo.n38287.event.WebViewLoadEvent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Results are delivered through the handler passed to the constructor, so onReceiveResult runs on
 * that handler's thread.
 */
public class UpdateManager extends ResultReceiver {

    private static final String TAG = UpdateManager.class.getName();
    public static final String DATE_FORMAT_RFC_822 = "EEE, dd MMM yyyy HH:mm:ss Z";
    /**
     * Used both when seeding and in updateBundlePreferences. The US locale keeps day and month
     * names in English, so stored times parse whatever the device locale is.
     */
    private static final SimpleDateFormat RFC_822 = new SimpleDateFormat(DATE_FORMAT_RFC_822, Locale.US);
    /**
     * An unpacked update is renamed to this name, and that file becomes the backup that is
     * unpacked again when a later unpack fails.
     */
    private static final String ARCHIVED_BUNDLE_NAME = "bundle_archive.zip";
    public static final String ASSETS_CONFIGURATION_PATH = "content://com.ixlazo.n38287.provider/assets/www/resources/configuration.json";
    public static final String FILES_DIR_CONFIGURATION_PATH = "content://com.ixlazo.n38287.provider/files/resources/configuration.json";
    /**
     * Preference key for the configuration URI the web app loads. The service treats a missing
     * value as the assets one.
     */
    public static final String CONFIGURATION_PATH = "configuration_path";

    private final Context ctx;
    private final String filesDir;
    private final SharedPreferences config;

    public static final String BUNDLE_CONFIGURATION_ID = "bundle.configurationId";
    public static final String BUNDLE_URL = "bundle.url";
    public static final String BUNDLE_HASH = "bundle.hash";
    public static final String BUNDLE_PATH = "bundle.path";
    public static final String BUNDLE_CRITICAL = "bundle.critical";
    public static final String BUNDLE_SCREEN_DENSITY = "bundle.screenDensity";
    public static final String BUNDLE_MODIFICATION_TIME = "bundle.modificationTime";

    public UpdateManager(Handler handler, Context ctx) {
        super(handler);
        this.ctx = ctx;
        this.filesDir = ctx.getFilesDir().getAbsolutePath();
        this.config = ctx.getSharedPreferences("config.properties", Context.MODE_PRIVATE);

        // Runs on every construction but only writes when no configuration id is stored yet, so
        // the packaged bundle's metadata becomes the baseline for the first update check.
        copyBundlePropertiesToPreferences();
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        if (resultCode == UpdateService.RESULT_UPDATE_AVAILABLE) {
            // Stores the server's version metadata so the next check compares against the new
            // configuration id and density. The download path was already saved by the service.
            LatestVersion lv = (LatestVersion) resultData.getSerializable(UpdateService.EXTRA_RESULT_LATEST_VERSION);
            updateBundlePreferences(lv);

        } else if (resultCode == UpdateService.RESULT_UNPACK_SUCCESS) {
            // The unpack into filesDir succeeded. Relative resource paths in the unpacked
            // configuration must become provider URIs before the app uses it.
            rewriteConfigurationUris();

        } else if (resultCode == UpdateService.RESULT_UNPACK_ERROR) {
            String filePath = resultData.getString(UpdateService.EXTRA_FILE_PATH);
            File archivedBundle = new File(filesDir, ARCHIVED_BUNDLE_NAME);
            // True when the file that failed is the backup archive itself, so retrying it would
            // repeat the failure. The service echoes the request extras, which carry the failing
            // path.
            boolean recoveryFail = archivedBundle.getAbsolutePath().equals(filePath);

            // a broken update is dropped, so the next start checks for updates again
            if (!recoveryFail) {
                new File(filePath).delete();
            }

            // try to unpack backup archive or use bundled configuration
            if (recoveryFail || !archivedBundle.exists()){
                restartAppWith(ASSETS_CONFIGURATION_PATH);
            } else {
                // Unpacking the backup also renames it to the same archive name, so it stays in
                // place as the backup.
                unpackUpdate(archivedBundle);
            }

        } else if (resultCode == UpdateService.RESULT_CONFIGURATION_REWRITE_SUCCESS) {
            restartAppWith(FILES_DIR_CONFIGURATION_PATH);

        } else if (resultCode == UpdateService.RESULT_CONFIGURATION_REWRITE_ERROR) {
            restartAppWith(ASSETS_CONFIGURATION_PATH);
        }
    }

    /**
     * Commits the configuration path synchronously before posting the reload, so the reloaded page
     * sees the new value. The page URI is the same in every case; only the stored configuration
     * path differs.
     */
    private void restartAppWith(String configurationPath){
        SharedPreferences.Editor e = config.edit();
        e.putString(CONFIGURATION_PATH, configurationPath);
        e.commit();

        BusProvider.getInstance().post(new WebViewLoadEvent("content://com.ixlazo.n38287.provider/assets/www/index.html"));
    }

    public void checkForUpdate(){
        Intent intent = new Intent(ctx, UpdateService.class);
        intent.setAction(UpdateService.ACTION_CHECK_FOR_UPDATE);
        intent.putExtra(UpdateService.EXTRA_DESTINATION_PATH, filesDir);
        intent.putExtra(UpdateService.EXTRA_RECEIVER, this);

        ctx.startService(intent);
    }

    /**
     * Returns the path the service saved after a download. An unpack may since have renamed that
     * file to the archive name.
     */
    public File getUpdate(){
        String path = config.getString(BUNDLE_PATH, "");

        return new File(path);
    }

    public boolean isUpdateDownloaded(){
        return getUpdate().exists();
    }

    /**
     * Unpacks into filesDir and asks the service to rename the archive to the backup name
     * afterwards. The outcome comes back through onReceiveResult.
     */
    public void unpackUpdate(File update){
        Intent intent = new Intent(ctx, UpdateService.class);
        intent.setAction(UpdateService.ACTION_UNPACK);
        intent.putExtra(UpdateService.EXTRA_FILE_PATH, update.getAbsolutePath());
        intent.putExtra(UpdateService.EXTRA_DESTINATION_PATH, filesDir);
        intent.putExtra(UpdateService.EXTRA_NAME_AFTER_UNPACK, ARCHIVED_BUNDLE_NAME);
        intent.putExtra(UpdateService.EXTRA_RECEIVER, this);

        ctx.startService(intent);
    }

    private void rewriteConfigurationUris(){
        Intent intent = new Intent(ctx, UpdateService.class);
        intent.setAction(UpdateService.ACTION_REWRITE_CONFIGURATION_URIS);
        // Example: a JSON value that starts with a quote and resources/ gets the files-provider
        // prefix inserted after the quote, so resources resolve from the files directory.
        intent.putExtra(UpdateService.EXTRA_FILE_PATH, new File(filesDir, "/resources/configuration.json").getAbsolutePath());
        intent.putExtra(UpdateService.EXTRA_REGEX, "\"resources/");
        intent.putExtra(UpdateService.EXTRA_REPLACEMENT, "\"content://com.ixlazo.n38287.provider/files/resources/");
        intent.putExtra(UpdateService.EXTRA_RECEIVER, this);

        ctx.startService(intent);
    }

    private void copyBundlePropertiesToPreferences(){
        if (!config.contains(BUNDLE_CONFIGURATION_ID)){
            LatestVersion lv = new LatestVersion();
            // The packaged properties must hold a numeric configuration id, or parsing throws out
            // of the constructor.
            lv.configurationId = Long.parseLong(IxlazoApp.config.getProperty(BUNDLE_CONFIGURATION_ID));
            lv.url             = IxlazoApp.config.getProperty(BUNDLE_URL);
            lv.hash            = IxlazoApp.config.getProperty(BUNDLE_HASH);
            lv.critical        = Boolean.valueOf(IxlazoApp.config.getProperty(BUNDLE_CRITICAL));
            lv.screenDensity   = IxlazoApp.config.getProperty(BUNDLE_SCREEN_DENSITY);

            try {
                // On a parse failure the time stays as the new LatestVersion had it, and the error
                // is only logged.
                lv.modificationTime = RFC_822.parse(IxlazoApp.config.getProperty(BUNDLE_MODIFICATION_TIME));
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage(), e);
            }

            updateBundlePreferences(lv);
        }
    }

    private void updateBundlePreferences(LatestVersion lv){
        SharedPreferences.Editor e = config.edit();
        e.putLong(BUNDLE_CONFIGURATION_ID, lv.configurationId);
        e.putString(BUNDLE_URL, lv.url);
        e.putString(BUNDLE_HASH, lv.hash);
        e.putBoolean(BUNDLE_CRITICAL, lv.critical);
        e.putString(BUNDLE_SCREEN_DENSITY, lv.screenDensity);
        try {
            // If formatting throws, only this key is skipped; the other keys are still committed.
            e.putString(BUNDLE_MODIFICATION_TIME, RFC_822.format(lv.modificationTime));
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        e.commit();
    }
}
