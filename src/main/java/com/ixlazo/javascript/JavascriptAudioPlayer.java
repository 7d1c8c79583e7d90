/*
 * Adds a JavaScript bridge to the audio fragment. Script stages urls, starts and stops playback
 * and queries state, and each call answers by posting a callback event to the WebView through the
 * main-thread bus. While the fragment is resumed, it subscribes to the bus for player state and
 * metadata events and relays them to callbacks that script has registered. State codes are turned
 * into names through a static table. The last non-empty stream title is cached in a JSON object
 * that later metadata queries return.
 */
package com.ixlazo.javascript;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;

import com.ixlazo.fragment.AudioPlayerFragment;
import com.ixlazo.n38287.event.AudioMetadataChangedEvent;
import com.ixlazo.n38287.event.AudioStateChangedEvent;
import com.ixlazo.n38287.event.BusProvider;
import com.ixlazo.n38287.event.MainThreadBus;
import com.ixlazo.n38287.event.WebViewLoadEvent;
import com.ixlazo.n38287.service.AudioPlayerService;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptAudioPlayer extends AudioPlayerFragment {

    public static final String JS_INTERFACE_NAME = "seAudioPlayer";

    private static final SparseArray<String> stateNames = new SparseArray<String>();
    public static final String STATE_UNKNOWN = "STATE_UNKNOWN";

    private String stateCallback;
    private String metadataCallback;

    /**
     * Holds only StreamTitle and is kept across streams, so a query returns the last title seen.
     */
    private final JSONObject metadata = new JSONObject();

    private final Bus bus = new MainThreadBus(BusProvider.getInstance());

    // Player state codes mapped to the names reported to JavaScript
    static {
        stateNames.put(AudioPlayerService.STATE_PLAYING, "STATE_PLAYING");
        stateNames.put(AudioPlayerService.STATE_STOPPED, "STATE_STOPPED");
        // Preparing is reported to script as idle, so script sees only four names besides
        // STATE_UNKNOWN.
        stateNames.put(AudioPlayerService.STATE_PREPARING, "STATE_IDLE");
        stateNames.put(AudioPlayerService.STATE_IDLE, "STATE_IDLE");
        stateNames.put(AudioPlayerService.STATE_ERROR, "STATE_ERROR");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events arrive only between resume and pause, so state changes while paused reach no
        // callback.
        bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Subscribe
    public void onStateChange(AudioStateChangedEvent stateEvent) {
        if (!TextUtils.isEmpty(stateCallback)) {
            // A code missing from the table comes back as STATE_UNKNOWN rather than null.
            String state = stateNames.get(stateEvent.getState(), STATE_UNKNOWN);
            bus.post(WebViewLoadEvent.asJsFunction(stateCallback, state));
        }
    }

    @Subscribe
    public void onMetadataChange(AudioMetadataChangedEvent metaEvent) {
        if (!TextUtils.isEmpty(metadataCallback) && metaEvent.getMetadata() != null) {
            String title = metaEvent.getMetadata().getString("StreamTitle");

            // Avoid proper title being replaced by empty one
            if (!TextUtils.isEmpty(title)) {
                try {
                    metadata.put("StreamTitle", title);
                    bus.post(WebViewLoadEvent.asJsFunction(metadataCallback, metadata));
                } catch (JSONException je) {
                    Log.e(TAG, je.getMessage(), je);
                }
            }
        }
    }

    @JavascriptInterface
    public void setStreamUrl(String url, String success, String error) {
        // This only stages the url, which playback picks up on the next play. success is posted at
        // once, before any playback.
        setStreamUrl(url);
        bus.post(WebViewLoadEvent.asJsFunction(success));
    }

    @JavascriptInterface
    public void play(String success, String error) {
        boolean started = startPlayback();
        // Success means a url was available and binding began, not that audio is playing. For
        // example, with no url ever set, error is posted.
        bus.post(WebViewLoadEvent.asJsFunction(started ? success : error));
    }

    @JavascriptInterface
    public void stop(String success, String error) {
        stopPlayback();
        bus.post(WebViewLoadEvent.asJsFunction(success));
    }

    @JavascriptInterface
    public void getStreamState(String success, String url) {
        int state = getStreamState(url);
        String stateName = stateNames.get(state, STATE_UNKNOWN);

        bus.post(WebViewLoadEvent.asJsFunction(success, stateName));
    }

    @JavascriptInterface
    public void getStreamMetadata(String success, String url) {
        // Nothing is posted for a url that is not the active stream, so the success callback is
        // not called in that case.
        if (isActive(url)) {
            bus.post(WebViewLoadEvent.asJsFunction(success, metadata));
        }
    }

    @JavascriptInterface
    public void registerStreamStateCallback(String callback) {
        stateCallback = callback;
    }

    @JavascriptInterface
    public void unregisterStreamStateCallback() {
        stateCallback = null;
    }

    @JavascriptInterface
    public void registerStreamMetadataCallback(String callback) {
        metadataCallback = callback;
    }

}
