package com.ixlazo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A URL of the form device://&lt;handler&gt;/&lt;method&gt;/&lt;params&gt;, params being a
 * URL-encoded JSON object.
 */
public class DeviceUrl {

    private static final String TAG = DeviceUrl.class.getName();
    private static final String SCHEME = "device://";

    private String method;
    private JSONObject paramsJson = new JSONObject();

    public DeviceUrl(String url) {
        String path = url.startsWith(SCHEME) ? url.substring(SCHEME.length()) : url;
        String[] parts = path.split("/", 3);

        method = parts.length > 1 ? parts[1] : "";

        // Missing, empty or unparseable params leave paramsJson as the empty object, so a later
        // getString on it throws JSONException.
        if (parts.length > 2 && parts[2].length() > 0) {
            try {
                paramsJson = new JSONObject(URLDecoder.decode(parts[2], "UTF-8"));
            } catch (JSONException e) {
                Log.w(TAG, "Params are not JSON: " + url, e);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Log.w(TAG, "Params can't be decoded: " + url, e);
            }
        }
    }

    public String getMethod() {
        return method;
    }

    public JSONObject getParamsJson() {
        return paramsJson;
    }
}
