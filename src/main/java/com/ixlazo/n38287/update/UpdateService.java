/*
 * Background worker that carries out the update steps UpdateManager requests. It asks the remote
 * API for the latest version and downloads the bundle, unpacks a zip archive into a directory, and
 * rewrites text in the configuration file. IntentService handles intents one at a time on a single
 * worker thread, in arrival order. Each branch reports a result code through the ResultReceiver
 * carried in the intent, and the unpack and rewrite branches echo the request extras back. It
 * shares the "config.properties" preferences with UpdateManager: it reads the stored configuration
 * id, density and configuration path, and it writes the downloaded bundle path.
 */
package com.ixlazo.n38287.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.common.base.Charsets;
import com.google.common.base.Stopwatch;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixlazo.api.LatestVersion;
import com.ixlazo.api.IxlazoService;
import com.ixlazo.n38287.IxlazoApp;
import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class UpdateService extends IntentService {

    private static final String TAG = UpdateService.class.getName();

    public static final String ACTION_CHECK_FOR_UPDATE          = "com.ixlazo.intent.action.CHECK_FOR_UPDATE";
    public static final String ACTION_UNPACK                    = "com.ixlazo.intent.action.UNPACK";
    public static final String ACTION_REWRITE_CONFIGURATION_URIS= "com.ixlazo.intent.action.REWRITE_CONFIGURATION_URIS";

    public static final String EXTRA_REGEX              = "regex";
    public static final String EXTRA_REPLACEMENT        = "replacement";
    public static final String EXTRA_RECEIVER           = "receiver";
    public static final String EXTRA_DESTINATION_PATH   = "destination_path";
    public static final String EXTRA_FILE_PATH          = "file_path";
    public static final String EXTRA_DELETE_AFTER_UNPACK= "delete_after_unpack";
    public static final String EXTRA_NAME_AFTER_UNPACK  = "name_after_unpack";

    public static final String EXTRA_RESULT_BUNDLE         = "bundle";
    public static final String EXTRA_RESULT_LATEST_VERSION = "latestVersion";

    /**
     * Result codes sent to the receiver. UpdateManager branches on the available, unpack and
     * rewrite codes.
     */
    public static final int RESULT_UPDATE_AVAILABLE                     = 1;
    public static final int RESULT_UPDATE_NOT_AVAILABLE                 = 2;
    public static final int RESULT_UPDATE_DOWNLOAD_ERROR                = 3;
    public static final int RESULT_UNPACK_SUCCESS                       = 4;
    public static final int RESULT_UNPACK_ERROR                         = 5;
    public static final int RESULT_CONFIGURATION_REWRITE_SUCCESS        = 6;
    public static final int RESULT_CONFIGURATION_REWRITE_ERROR          = 7;

    private final  OkHttpClient client = new OkHttpClient();

    /**
     * Set in onCreate, which runs before any intent is handled.
     */
    private SharedPreferences config;

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.config = getSharedPreferences("config.properties", Context.MODE_PRIVATE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();

        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);

        // Any exception from the check, whether from the network, parsing or file writing, is
        // reported as a download error with no data.
        if (ACTION_CHECK_FOR_UPDATE.equals(action)) {
            try {
                String destination = intent.getStringExtra(EXTRA_DESTINATION_PATH);
                checkForUpdate(receiver, destination);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                receiver.send(RESULT_UPDATE_DOWNLOAD_ERROR, null);
            }

        } else if (ACTION_UNPACK.equals(action)){
            String filePath =  intent.getStringExtra(EXTRA_FILE_PATH);
            String destination = intent.getStringExtra(EXTRA_DESTINATION_PATH);

            try {
                // This stream is closed inside unpack through the zip stream that wraps it.
                InputStream is = new FileInputStream(filePath);
                unpack(is, destination);

                boolean delete =  intent.getBooleanExtra(EXTRA_DELETE_AFTER_UNPACK, false);
                String rename = intent.getStringExtra(EXTRA_NAME_AFTER_UNPACK);

                File file = new File(filePath);
                // Deleting takes precedence over renaming. UpdateManager only sets a rename name,
                // so the archive is kept as the backup.
                if (delete){
                    file.delete();
                } else if (!TextUtils.isEmpty(rename)){
                    // The file is renamed within its own directory. The outcome is only logged,
                    // and success is reported either way.
                    File newPath = new File(file.getParentFile(), rename);
                    boolean success = file.renameTo(newPath);
                    Log.d(TAG, "File " + file + " renamed to " + newPath + " with succes=" + success);
                }

                // The echoed extras include the archive path, which UpdateManager uses on the
                // error path to tell the backup apart from a fresh download.
                receiver.send(RESULT_UNPACK_SUCCESS, intent.getExtras());

            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                receiver.send(RESULT_UNPACK_ERROR, intent.getExtras());
            }
        } else if (ACTION_REWRITE_CONFIGURATION_URIS.equals(action)){
            try {
                File configuration = new File(intent.getStringExtra(EXTRA_FILE_PATH));

                String regex = intent.getStringExtra(EXTRA_REGEX);
                String replacement = intent.getStringExtra(EXTRA_REPLACEMENT);

                // The regex and replacement follow String.replaceAll rules, so a dollar sign or
                // backslash in the replacement acts as a group reference or an escape.
                rewrite(configuration, regex, replacement);
                receiver.send(RESULT_CONFIGURATION_REWRITE_SUCCESS, intent.getExtras());
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                receiver.send(RESULT_CONFIGURATION_REWRITE_ERROR, intent.getExtras());
            }
        }
    }

    private void checkForUpdate(ResultReceiver receiver, String dir) throws IOException {
        LatestVersion lv = getLatestVersion();
        // A download happens when the server's configuration id is newer, or when the device
        // density no longer matches the stored one, because the request names this device's
        // density.
        if (isUpdateAvailable(lv) || !isScreenDensitySameAsBundled()){
            // The local file name is guessed from the URL, with a generic binary type as the
            // fallback. An existing file with that name is overwritten.
            File f = new File(dir, URLUtil.guessFileName(lv.url, null, "application/octet-stream"));
            download(lv.url, f);

            Log.d(TAG, "Bundle downloaded: " + f.exists() + " from " + lv.url);

            // persist bundle path
            writeBundlePathToPreferences(f);

            // send response to receiver
            Bundle data = new Bundle();
            // The version is sent as a Serializable so UpdateManager can store its fields.
            data.putSerializable(EXTRA_RESULT_LATEST_VERSION, lv);
            data.putString(EXTRA_RESULT_BUNDLE, f.getAbsolutePath());
            receiver.send(RESULT_UPDATE_AVAILABLE, data);
        } else {
            receiver.send(RESULT_UPDATE_NOT_AVAILABLE, null);
        }
    }

    private LatestVersion getLatestVersion(){
        String endpoint = IxlazoApp.config.getProperty("ixlazoApi");
        // Only a trailing /api is cut. Example: an endpoint host/api becomes host, while
        // host/api/v1 is left unchanged.
        if(endpoint.endsWith("/api")){
            endpoint = endpoint.substring(0, endpoint.lastIndexOf("/api"));
        }

        // Uses the same pattern as UpdateManager, so the modification time parses the same way it
        // is later formatted for storage.
        Gson gson = new GsonBuilder().setDateFormat(UpdateManager.DATE_FORMAT_RFC_822).create();
        GsonConverter converter = new GsonConverter(gson);
        RestAdapter adapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.BASIC).setEndpoint(endpoint).setConverter(converter).build();

        long nid = Long.parseLong(IxlazoApp.config.getProperty("networkId"));
        int version = Integer.parseInt(IxlazoApp.config.getProperty("apiVersion"));
        String screenDensity = getDensityName();
        // Sent as the base configuration; it is -1 when no id is stored.
        long baseConfigurationId = config.getLong(UpdateManager.BUNDLE_CONFIGURATION_ID, -1);
        String bundleType = getBundleType();

        IxlazoService service = adapter.create(IxlazoService.class);
        LatestVersion lv = service.getLatestVersion(nid, version, screenDensity, baseConfigurationId, bundleType);
        // Overwritten with the local density name, so the value UpdateManager stores matches what
        // isScreenDensitySameAsBundled compares on the next check.
        lv.screenDensity = screenDensity;
        return lv;
    }

    private String getBundleType(){
        String bundle = "diff";
        // A missing path counts as the assets one, so a full bundle is requested until a
        // files-directory configuration is in use; after that a diff is requested.
        String configurationPath = config.getString(UpdateManager.CONFIGURATION_PATH, UpdateManager.ASSETS_CONFIGURATION_PATH);

        if (UpdateManager.ASSETS_CONFIGURATION_PATH.equals(configurationPath))
            bundle = "full";

        return bundle;
    }

    private boolean isUpdateAvailable(LatestVersion lv) {
        // With no stored id, the default of -1 makes any non-negative server id count as newer. An
        // equal id does not count.
        long configurationId = config.getLong(UpdateManager.BUNDLE_CONFIGURATION_ID, -1);
        if (lv.configurationId > configurationId)
            return true;

        return false;
    }

    private boolean isScreenDensitySameAsBundled(){
        String bundledScreenDensity = config.getString(UpdateManager.BUNDLE_SCREEN_DENSITY, "");
        String currentScreenDensity = getDensityName();
        // The comparison ignores case. An empty stored value never matches, because getDensityName
        // always returns a non-empty name.
        return currentScreenDensity.equalsIgnoreCase(bundledScreenDensity);
    }

    private String getDensityName() {
        final float density = getResources().getDisplayMetrics().density;
        // Thresholds are tested from the highest down. Example: a density of 2.625 fails the 3.0
        // test and gives xhdpi, and 0.75 falls through to ldpi.
        return density >= 3.0f ? "xxhdpi"
                : density >= 2.0f ? "xhdpi"
                : density >= 1.5f ? "hdpi"
                : density >= 1.0f ? "mdpi"
                : "ldpi";
    }

    private void unpack(InputStream is, String path) throws IOException {
        Stopwatch stopwatch = Stopwatch.createStarted();

        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
        ZipEntry ze = null;
        // The trailing separator makes the prefix check exact, so a sibling directory whose name
        // merely starts with the same letters is not treated as inside the destination.
        String destinationDir = new File(path, "").getCanonicalPath() + File.separator;

        try {
            while ((ze = zis.getNextEntry()) != null) {
                // The canonical form resolves dot-dot segments and links in the entry name before
                // the containment check.
                File f = new File(path, ze.getName());

                // reject entries that would be written outside the destination directory
                if (!f.getCanonicalPath().startsWith(destinationDir)) {
                    throw new IOException("Zip entry outside destination: " + ze.getName());
                }

                if(ze.isDirectory()) {
                    f.mkdirs();
                    continue;
                }

                File parent = f.getParentFile();

                if(!parent.exists()) {
                    // Parent directories are created here because an entry's directory may not
                    // have its own entry earlier in the archive.
                    parent.mkdirs();
                }

                OutputStream os = new FileOutputStream(f);
                try {
                    // Copies only the current entry, because the zip stream reports end of stream
                    // at the entry's boundary.
                    ByteStreams.copy(zis, os);
                } finally {
                    os.close();
                }
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }

        Log.d(TAG,  "Unzipping to " + path + " in " + stopwatch.stop());
    }

    private void download(String url, File file) throws IOException {
        // The connection is opened through OkHttp's URL-based client. Both streams are closed
        // before the connection is disconnected.
        HttpURLConnection connection = client.open(new URL(url));
        try {
            InputStream in = connection.getInputStream();
            OutputStream os = new FileOutputStream(file);
            try {
                ByteStreams.copy(in, os);
            } finally {
                os.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void writeBundlePathToPreferences(File bundle){
        SharedPreferences.Editor e = config.edit();
        e.putString(UpdateManager.BUNDLE_PATH, bundle.getAbsolutePath());
        e.commit();
    }

    private void rewrite(File file, String regex, String replacement) throws IOException {
        Stopwatch stopwatch = Stopwatch.createStarted();

        // Reads the whole file into memory as UTF-8, then overwrites the same file in place.
        InputStream in = new FileInputStream(file);
        InputStreamReader reader = new InputStreamReader(in, Charsets.UTF_8);

        String str;
        try {
            str = CharStreams.toString(reader);
        } finally {
            in.close();
        }

        // replace every match of the regex
        str = str.replaceAll(regex, replacement);

        // Android's default charset is UTF-8, which matches how the file was read.
        InputStream is = new ByteArrayInputStream(str.getBytes());
        OutputStream os = new FileOutputStream(file);
        try {
            ByteStreams.copy(is, os);
        } finally {
            os.close();
        }

        Log.d(TAG,  "Rewriting configuration in " + stopwatch.stop());

    }
}
