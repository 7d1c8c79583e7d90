package com.ixlazo;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ixlazo.fragment.DownloadFragment;
import com.ixlazo.n38287.HomeActivity;

import org.json.JSONException;

/**
 * Handles device://load/ URLs: url opens a URL with the device, image downloads an image.
 */
public class DeviceLoadHandler {

    private static final String TAG = DeviceLoadHandler.class.getName();

    public static final String URL_PREFIX = "device://load/";

    private static final String METHOD_URL = "url";
    private static final String METHOD_IMAGE = "image";

    private static final String PARAM_URL = "url";

    public static boolean canHandle(String url) {
        return url.startsWith(URL_PREFIX);
    }

    public void handle(DeviceUrl deviceUrl) {
        try {
            final String method = deviceUrl.getMethod();
            if (METHOD_URL.equals(method)) {
                // A params object without a url key makes getString throw JSONException, which the
                // catch below logs, so nothing is opened or downloaded.
                String url = deviceUrl.getParamsJson().getString(PARAM_URL);
                HomeActivity.mApp.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (METHOD_IMAGE.equals(method)) {
                String url = deviceUrl.getParamsJson().getString(PARAM_URL);
                DownloadFragment downloadFragment = (DownloadFragment) HomeActivity.mApp
                        .getSupportFragmentManager().findFragmentByTag(DownloadFragment.TAG);
                downloadFragment.download(url);
            } else {
                Log.d(TAG, "Don't know how to handle: " + method);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
