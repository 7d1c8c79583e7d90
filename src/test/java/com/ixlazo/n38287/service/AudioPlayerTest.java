/*
 * Robolectric tests of the audio bridge. They capture each MediaPlayer shadow as it is created and
 * read state and metadata callbacks back from the recorded "javascript:" URLs. One test serves a
 * small ICY stream from a local socket so that stream titles reach the metadata callback from
 * another thread.
 */
package com.ixlazo.n38287.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.ixlazo.javascript.JavascriptAudioPlayer;
import com.ixlazo.n38287.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * Robolectric media players never open this address, and port 1 is not a listening server.
     */
    private static final String URL = "http://127.0.0.1:1/stream";

    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void mediaPlayers() {
        // Any data source reports a 60000 ms duration with no preparation delay, so prepare
        // completes at once on idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
    }

    /**
     * Collects the argument text of each call to fn. The offset is the 11 characters of
     * "javascript:" plus the "(", so for "javascript:st(\"STATE_IDLE\")" it keeps
     * "\"STATE_IDLE\"".
     */
    private static List<String> calls(Page page, String fn) {
        List<String> calls = new ArrayList<>();
        for (String url : page.loaded) {
            if (url.startsWith("javascript:" + fn + "(")) {
                calls.add(url.substring(fn.length() + 12, url.length() - 1));
            }
        }
        return calls;
    }

    private static JavascriptAudioPlayer play(Page page, String url) {
        JavascriptAudioPlayer player = page.js("seAudioPlayer");
        // The state callback is registered first so that the IDLE state sent on setStreamUrl is
        // recorded.
        player.registerStreamStateCallback("st");
        player.setStreamUrl(url, "ok", "err");
        player.play("ok", "err");
        Page.idle();
        return player;
    }

    @Test
    public void playReportsStatesAndStopStops() {
        Page page = Page.start();
        JavascriptAudioPlayer player = play(page, URL);
        assertEquals(Arrays.asList("\"STATE_IDLE\"", "\"STATE_PLAYING\""), calls(page, "st"));
        assertTrue(players.get(0).isReallyPlaying());

        // A query for the playing URL reports PLAYING, and one for any other URL reports IDLE.
        player.getStreamState("gs", URL);
        player.getStreamState("gs", "http://127.0.0.1:1/other");
        Page.idle();
        assertEquals(Arrays.asList("\"STATE_PLAYING\"", "\"STATE_IDLE\""), calls(page, "gs"));

        player.stop("ok", "err");
        Page.idle();
        // Index 2 is the third state callback, after IDLE and PLAYING.
        assertEquals("\"STATE_STOPPED\"", calls(page, "st").get(2));
    }

    @Test
    public void playerErrorGivesStateError() {
        Page page = Page.start();
        play(page, URL);
        // Firing the first player's error listener must report STATE_ERROR as the next state.
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Page.idle();
        assertEquals("\"STATE_ERROR\"", calls(page, "st").get(2));
    }

    /**
     * Builds an ICY metadata block: a length byte counting 16-byte units, then the text
     * zero-padded to that size. "StreamTitle='Song A';" is 21 bytes, so the length byte is 2 and
     * the block is 33 bytes.
     */
    private static byte[] metadata(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
        block[0] = (byte) ((text.length + 15) / 16);
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    @Test
    public void streamTitlesReachMetadataCallback() throws Exception {
        // Port 0 takes any free port; the player is pointed at it later.
        ServerSocket server = new ServerSocket(0);
        Thread stream = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                boolean icy = false;
                // Reads the request headers up to the blank line and notes whether the client
                // asked for ICY metadata.
                for (String line; !(line = request.readLine()).isEmpty(); ) {
                    icy |= line.equalsIgnoreCase("Icy-MetaData: 1");
                }
                OutputStream out = socket.getOutputStream();
                // icy-metaint 8 tells the client that a metadata block follows every 8 audio
                // bytes.
                out.write("HTTP/1.0 200 OK\r\nicy-metaint: 8\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                // The empty middle title must produce no callback, so only two calls are expected.
                for (String title : new String[] {"Song A", "", "Song B"}) {
                    out.write(new byte[8]);
                    out.write(icy ? metadata(title) : new byte[0]);
                }
                out.flush();
                // Keeps the connection open so the player does not see the stream end before the
                // titles arrive.
                Thread.sleep(5000);
            } catch (Exception e) {
                // the player hung up
            }
        });
        stream.start();
        try {
            Page page = Page.start();
            JavascriptAudioPlayer player = page.js("seAudioPlayer");
            player.registerStreamMetadataCallback("md");
            play(page, "http://127.0.0.1:" + server.getLocalPort() + "/stream");
            // await idles the looper every 25 ms for up to 1200 rounds, about 30 seconds, until
            // both titles arrive.
            assertTrue(Page.await(() -> calls(page, "md").size() == 2));
            assertEquals(Arrays.asList("{\"StreamTitle\":\"Song A\"}", "{\"StreamTitle\":\"Song B\"}"), calls(page, "md"));
            player.stop("ok", "err");
        } finally {
            server.close();
        }
    }
}
