/*
 * Stand-in for Urban Airship's AirshipConfigOptions (not served by any registry here). It reads
 * appKey and appSecret from assets/airshipconfig.properties; without that file both are null.
 */
package com.urbanairship;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AirshipConfigOptions {

    private String appKey;
    private String appSecret;

    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        AirshipConfigOptions options = new AirshipConfigOptions();
        try {
            InputStream in = context.getAssets().open("airshipconfig.properties");
            Properties properties = new Properties();
            properties.load(in);
            in.close();
            options.appKey = properties.getProperty("appKey");
            options.appSecret = properties.getProperty("appSecret");
        } catch (IOException e) {
            Logger.info("No airshipconfig.properties: " + e.getMessage());
        }
        return options;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
