/*
 * Exposes device details to page script. These are a configuration snapshot built from the app
 * properties at construction, a configuration path kept in shared preferences, a device id,
 * page-view reporting and locale-based system info. The device id is worked out once per process
 * into a static field. It uses the platform Android ID when usable, and otherwise a 16-character
 * id kept in an app file so it stays the same across launches. getSysInfo returns its result
 * asynchronously, by posting a JavaScript callback event on the main-thread bus.
 */
package com.ixlazo.javascript;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;
import com.ixlazo.n38287.IxlazoApp;
import com.ixlazo.n38287.event.BusProvider;
import com.ixlazo.n38287.event.MainThreadBus;
import com.ixlazo.n38287.event.WebViewLoadEvent;
import com.squareup.otto.Bus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidDevice {

    public static final String JS_INTERFACE_NAME = "seDevice";

    private static final String DEVICE_ID = "DEVICEID";

    private static final String TAG = AndroidDevice.class.getName();

    private final Context context;
    /**
     * Filled once in the constructor, so later changes to the app properties do not show in
     * getConfig.
     */
    private final JsonObject config;
    /**
     * Shared by all instances and filled lazily by getDeviceId.
     */
    private static String sID = null;
    private final Bus bus = new MainThreadBus(BusProvider.getInstance());

    public AndroidDevice(Context context) {
        this.context = context;
        this.config = new JsonObject();
        this.config.addProperty("ixlazoApi", IxlazoApp.config.getProperty("ixlazoApi"));
        this.config.addProperty("networkId", IxlazoApp.config.getProperty("networkId"));
        // Boolean.valueOf gives true only for the text "true", ignoring case, so a missing
        // property becomes false.
        this.config.addProperty("debug", Boolean.valueOf(IxlazoApp.config.getProperty("debug")));
        this.config.addProperty("loadLocalResources", Boolean.valueOf(IxlazoApp.config.getProperty("loadLocalResources")));
        this.config.addProperty("loadLocalStylesheet", Boolean.valueOf(IxlazoApp.config.getProperty("loadLocalStylesheet")));
        this.config.addProperty("designMode", Boolean.valueOf(IxlazoApp.config.getProperty("designMode")));
    }

    @JavascriptInterface
    public String getConfigurationPath() {
        SharedPreferences prefs = this.context.getSharedPreferences("config.properties", Context.MODE_PRIVATE);
        // Falls back to the bundled configuration, served through the app's content provider, when
        // no path has been saved.
        return prefs.getString("configuration_path", "content://com.ixlazo.n38287.provider/assets/www/resources/configuration.json");
    }

    @JavascriptInterface
    public String getConfig() {
        return this.config.toString();
    }

    @JavascriptInterface
    public String getDeviceId() {
        if (sID == null) {
            sID = getAndroidDeviceId();
        }

        return sID;
    }

    @JavascriptInterface
    public void onPageChange() {
        FlurryAgent.onPageView();
    }

    @JavascriptInterface
    public void getSysInfo(String jsCallback) {

        Locale locale = Locale.getDefault();
        String measurementSystem = getMeasurementSystem(locale); 
        JSONObject info = new JSONObject();
        
        try {
            info.put("locale", locale.toString());
            info.put("measurementSystem", measurementSystem);
            
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            String datePattern = getDateFormatPattern(dateFormat);
            // The pattern exists only when the platform returns a SimpleDateFormat; otherwise the
            // key is left out.
            if (datePattern != null) {
                info.put("dateFormat", datePattern);
            }
            
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            String timePattern = getDateFormatPattern(timeFormat);
            if (timePattern != null) {
                info.put("timeFormat", timePattern);
            }
            
            info.put("isPositionFixedSupported", true);

            // The result goes back through the callback event, not a return value. On a JSON error
            // nothing is posted.
            bus.post(WebViewLoadEvent.asJsFunction(jsCallback, info));
            
        } catch (JSONException je) {
            Log.e(TAG, je.getMessage(), je);
        }
    }
    
    private String getDateFormatPattern(DateFormat dateFormat) {
        String datePattern = null;
        if (dateFormat instanceof SimpleDateFormat) {
          SimpleDateFormat sDateFormat = (SimpleDateFormat) dateFormat;
          datePattern = sDateFormat.toPattern();
        }
        return datePattern;
    }
    
    private String getMeasurementSystem(Locale locale) {
        String measurementSystem = "Metric";

        // Only the US country code switches to "U.S."; every other locale, including one with no
        // country, reports "Metric".
        if ("US".equalsIgnoreCase(locale.getCountry())) {
            measurementSystem = "U.S.";
        }

        return measurementSystem;
    }
    
    private String getAndroidDeviceId() {
        Log.d(TAG, "getAndroidDeviceId");

        try {
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Android ID is not usable if it's missing or equals this known shared value
            if (deviceId == null || "9774d56d682e549c".equals(deviceId)) {
                File installation = new File(context.getFilesDir(), DEVICE_ID);

                // A saved id from an earlier launch takes priority, so the fallback id stays the
                // same across restarts until the app data is cleared.
                if (installation.exists()) {
                    deviceId = readDeviceIdFile(installation);
                } else {
                    // Create new string composed of hexadecimal numbers
                    String id = UUID.randomUUID().toString();

                    // Replace all dash characters with a random digit from 0 to 8
                    SecureRandom sRnd = new SecureRandom();
                    // One digit is drawn once and used for every dash. For example, with 5,
                    // "1b4e28ba-2fa1-11d2-…" cut to 16 characters gives "1b4e28ba52fa1511".
                    int secureRandomInt = sRnd.nextInt(9);

                    char c = String.valueOf(secureRandomInt).charAt(0);
                    id = id.replace('-', c);

                    // Take first 16 characters as the id is too long
                    id = id.substring(0, 16);

                    // Write created device id
                    writeDeviceIdFile(installation, id);

                    deviceId = id;
                }

            }

            return deviceId;

        } catch (Exception e) {
            // Any failure is rethrown unchecked, so getDeviceId throws instead of returning an id,
            // and sID stays null so a later call tries again.
            throw new RuntimeException(e);
        }
    }

    private static String readDeviceIdFile(File installation) throws IOException {
        RandomAccessFile id = new RandomAccessFile(installation, "r");

        byte[] bytes = new byte[(int) id.length()];
        id.readFully(bytes);
        id.close();

        // The whole file is read as the id and decoded with the platform default charset.
        return new String(bytes);
    }

    private static void writeDeviceIdFile(File installation, String id) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);

        out.write(id.getBytes());
        out.close();
    }

}
