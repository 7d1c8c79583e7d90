/*
 * Robolectric tests of content bundle updates against a local ApiServer serving zip files from a
 * temporary folder. Each start() builds a new page, points the API at the server and runs the
 * started services. A bundle found on one start is used on the next. Bundle files are named so
 * that the number after the last dash is the configuration id.
 */
package com.ixlazo.n38287.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.common.io.CharStreams;
import com.ixlazo.javascript.AndroidDevice;
import com.ixlazo.n38287.AndroidHost;
import com.ixlazo.n38287.IxlazoApp;
import com.ixlazo.n38287.Page;
import com.ixlazo.server.ApiServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The stylesheet is relative here and must be rewritten when the bundle is unpacked.
     */
    private static final String CONFIG = "{\"name\":\"Updated\",\"stylesheet\":\"resources/style.css\"}";

    private File bundles;
    private HttpServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        bundles = Files.createTempDirectory("bundles").toFile();
        // Port 0 gives a free port, which start() reads back from the server address.
        server = ApiServer.start(bundles, 0);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Entries are given as name and content pairs, so entries[i] is a path and entries[i + 1] its
     * text.
     */
    private File zip(String name, String... entries) throws Exception {
        File file = new File(bundles, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes("UTF-8"));
            }
        }
        return file;
    }

    /**
     * Keeping only the first 50 bytes leaves an archive that cannot be unpacked.
     */
    private static void corrupt(File zip) throws Exception {
        byte[] bytes = Files.readAllBytes(zip.toPath());
        Files.write(zip.toPath(), Arrays.copyOf(bytes, 50));
    }

    /** Starts the app as the user does, with the API server on loopback, and runs its services. */
    private Page start() {
        Page page = Page.start();
        // The API URL is set after the activity is built but before the services run, so the
        // update check reaches this server.
        IxlazoApp.config.setProperty(IxlazoApp.IXLAZO_API, "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        AndroidHost.runStartedServices();
        return page;
    }

    private SharedPreferences config() {
        return app.getSharedPreferences(IxlazoApp.CONFIG_PREFS, Context.MODE_PRIVATE);
    }

    private String configurationPath(Page page) {
        return ((AndroidDevice) page.js("seDevice")).getConfigurationPath();
    }

    @Test
    public void newBundleIsDownloadedUnpackedAndLoaded() throws Exception {
        // The first start downloads bundle id 2 and records its path; the second start loads it
        // from the files folder.
        zip("1-mdpi-2.zip", "resources/configuration.json", CONFIG, "resources/style.css", "body {}");
        start();
        assertEquals(2, config().getLong(UpdateManager.BUNDLE_CONFIGURATION_ID, -1));
        assertTrue(new File(config().getString(UpdateManager.BUNDLE_PATH, "")).exists());

        Page page = start();
        assertEquals(UpdateManager.FILES_DIR_CONFIGURATION_PATH, configurationPath(page));
        assertEquals(IxlazoApp.INDEX_HTML_PATH, page.loaded.get(page.loaded.size() - 1));
        String configuration;
        try (InputStreamReader in = new InputStreamReader(app.getContentResolver().openInputStream(Uri.parse(configurationPath(page))))) {
            configuration = CharStreams.toString(in);
        }
        // The relative stylesheet path now points into the app's content provider files.
        assertEquals("{\"name\":\"Updated\",\"stylesheet\":\"content://com.ixlazo.n38287.provider/files/resources/style.css\"}", configuration);

        // no newer bundle: nothing downloaded
        start();
        assertFalse(new File(app.getFilesDir(), "1-mdpi-2.zip").exists());
        assertFalse(new File(config().getString(UpdateManager.BUNDLE_PATH, "")).exists());

        // a corrupt newer bundle: the archived bundle is unpacked again
        corrupt(zip("1-mdpi-3.zip", "resources/configuration.json", "{}"));
        start();
        page = start();
        assertEquals(UpdateManager.FILES_DIR_CONFIGURATION_PATH, configurationPath(page));
        assertTrue(Files.readString(new File(app.getFilesDir(), "resources/configuration.json").toPath()).contains("Updated"));

        // the broken bundle is dropped, so the next good one is fetched
        zip("1-mdpi-4.zip", "resources/configuration.json", CONFIG.replace("Updated", "Fourth"));
        start();
        start();
        assertTrue(Files.readString(new File(app.getFilesDir(), "resources/configuration.json").toPath()).contains("Fourth"));
    }

    @Test
    public void corruptBundleFallsBackToBundledConfiguration() throws Exception {
        // When the only bundle is broken, the configuration path falls back to the assets and the
        // index page still loads.
        corrupt(zip("1-mdpi-2.zip", "resources/configuration.json", CONFIG));
        start();
        Page page = start();
        assertEquals(UpdateManager.ASSETS_CONFIGURATION_PATH, config().getString(UpdateManager.CONFIGURATION_PATH, null));
        assertEquals(IxlazoApp.INDEX_HTML_PATH, page.loaded.get(page.loaded.size() - 1));
    }

    @Test
    public void entryOutsideDestinationIsRejected() throws Exception {
        // An entry with "../" must not be written outside the files folder, and the bundle is not
        // used: the configuration stays on the assets.
        zip("1-mdpi-2.zip", "../evil.txt", "x", "resources/configuration.json", CONFIG);
        start();
        start();
        assertFalse(new File(app.getFilesDir().getParentFile(), "evil.txt").exists());
        assertEquals(UpdateManager.ASSETS_CONFIGURATION_PATH, config().getString(UpdateManager.CONFIGURATION_PATH, null));
    }
}
