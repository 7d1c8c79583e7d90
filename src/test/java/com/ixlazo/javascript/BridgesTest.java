/*
 * Robolectric tests that call the bridges the page reaches through named JavaScript interfaces.
 * They check that results come back as "javascript:" URLs recorded in Page.loaded. Some calls run
 * on a separate thread, as WebView bridge calls do, and main-looper idling then delivers the UI
 * work.
 */
package com.ixlazo.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.ixlazo.n38287.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {

    /**
     * The preferences store returns null once a key is removed.
     */
    @Test
    public void storagesSetReadAndRemove() {
        Page page = Page.start();
        PreferencesStorage prefs = page.js("seStorage");
        prefs.setItem("k", "v");
        assertEquals("v", prefs.getItem("k"));
        prefs.removeItem("k");
        assertNull(prefs.getItem("k"));

        // In the native store, "a/b" and "a" hold separate values, and removing "a/b" leaves "a"
        // untouched.
        NativeStorage files = page.js("seNativeStorage");
        files.setItem("a/b", "large");
        files.setItem("a", "other");
        assertEquals("large", files.getItem("a/b"));
        files.removeItem("a/b");
        assertNull(files.getItem("a/b"));
        assertEquals("other", files.getItem("a"));
    }

    @Test
    public void pickedImageAndCancelReachCallbacks() {
        Page page = Page.start();
        Media media = page.js("seMedia");
        media.getPicture("ok", "err");
        // getPicture starts a GET_CONTENT chooser for a result, and the test answers it through
        // the activity.
        ShadowActivity.IntentForResult pick = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/images/7")));
        Page.idle();
        // The picked URI reaches the success callback as a JSON string, so each slash is written
        // as \/.
        assertEquals("javascript:ok(\"content:\\/\\/media\\/images\\/7\")", page.loaded.get(page.loaded.size() - 1));

        media.getPicture("ok", "err");
        pick = shadowOf(page.activity).getNextStartedActivityForResult();
        // A cancelled pick calls the error callback with no arguments.
        shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        Page.idle();
        assertEquals("javascript:err()", page.loaded.get(page.loaded.size() - 1));
    }

    /**
     * Runs the call on a new thread, waits for it, and rethrows any failure on the test thread so
     * assertions inside it still fail the test.
     */
    private static void onBridgeThread(Runnable call) throws Throwable {
        Throwable[] failure = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        bridge.start();
        bridge.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    @Test
    public void dialogAndIndicatorShowFromBridgeThread() throws Throwable {
        Page page = Page.start();
        Dialog dialog = page.js("seDialog");
        ActivityIndicator indicator = page.js("seActivityIndicator");
        // Both calls come from a background thread, so the dialog and indicator must be handed to
        // the main thread to appear.
        onBridgeThread(() -> {
            dialog.show("Title", "Sure?", new String[] {"no", "yes"}, new String[] {"No", "Yes"});
            indicator.show();
        });
        Page.idle();
        assertTrue(indicator.isShowing());
        // The positive button is the second label, "Yes", and it calls the matching function name
        // "yes".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Page.idle();
        assertEquals("javascript:yes()", page.loaded.get(page.loaded.size() - 1));

        onBridgeThread(indicator::hide);
        Page.idle();
        assertFalse(indicator.isShowing());
    }

    @Test
    public void locationUpdateReachesPage() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the page starts and one fix is simulated afterwards, before the
        // bridge is asked for a position.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Page page = Page.start();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.5);
        location.setLongitude(2.25);
        location.setAccuracy(5);
        location.setTime(1000);
        shadowOf(lm).simulateLocation(location);
        Page.idle();

        LocationListener bridge = page.js("seLocation");
        bridge.getCurrentPosition("ok", "err");
        Page.idle();
        String url = page.loaded.get(page.loaded.size() - 1);
        assertTrue(url, url.startsWith("javascript:ok({"));
        // Strips the "javascript:ok(" prefix and the closing parenthesis so the single argument
        // parses as a JSON object.
        JSONObject position = new JSONObject(url.substring("javascript:ok(".length(), url.length() - 1));
        assertEquals(48.5, position.getDouble("latitude"), 0);
        assertEquals(2.25, position.getDouble("longitude"), 0);
        assertEquals(1000, position.getLong("timestamp"));
    }

    /**
     * With no fix simulated, getCurrentPosition calls the error callback with no arguments.
     */
    @Test
    public void noLocationKnownCallsError() {
        Page page = Page.start();
        LocationListener bridge = page.js("seLocation");
        bridge.getCurrentPosition("ok", "err");
        Page.idle();
        assertEquals("javascript:err()", page.loaded.get(page.loaded.size() - 1));
    }
}
