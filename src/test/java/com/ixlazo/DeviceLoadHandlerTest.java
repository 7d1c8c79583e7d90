package com.ixlazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.ixlazo.n38287.IxlazoApp;
import com.ixlazo.n38287.Page;
import com.ixlazo.n38287.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceLoadHandlerTest {

    @Test
    public void urlAndTelLinksStartTheirIntent() throws Exception {
        Page page = Page.start();
        // The test requires open to return true for each link below.
        assertTrue(page.open("device://load/url/", "{\"url\":\"http://example.com/a\"}"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/a", intent.getDataString());

        assertTrue(page.open("tel:123"));
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:123", intent.getDataString());

        // An https link opens outside the app; the WebView still shows the index page afterwards.
        assertTrue(page.open("https://example.com/b"));
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://example.com/b", intent.getDataString());
        assertEquals(IxlazoApp.INDEX_HTML_PATH, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void imageIsSavedIntoPictures() throws Exception {
        // Real PNG bytes, so the saved file can be compared byte for byte.
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/progress_bar_bg.png").toPath());
        // Port 0 lets the system pick a free port, read back when building the image URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cat.png", exchange -> {
            // Forces a collection while the request is in flight.
            System.gc(); // a collection while the image downloads must not lose it
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            Page page = Page.start();
            page.open("device://load/image/", "{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/cat.png\"}");
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cat.png");
            // Waits for the toast, since the download does not complete within open.
            assertTrue(Page.await(() -> ShadowToast.getLatestToast() != null));
            assertEquals(page.activity.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
            assertTrue(Arrays.equals(png, Files.readAllBytes(saved.toPath())));
        } finally {
            // stop(0) closes the server without waiting for exchanges.
            server.stop(0);
        }
    }

    @Test
    public void unknownMethodAndMissingUrlAreLogged() throws Exception {
        Page page = Page.start();
        // Clears activities started while starting the page, so assertNull checks only these two
        // calls.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        page.open("device://load/nothing/", "{}");
        page.open("device://load/url/", "{}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // One log entry for each of the two bad calls.
        assertEquals(2, ShadowLog.getLogsForTag(DeviceLoadHandler.class.getName()).size());
    }
}
