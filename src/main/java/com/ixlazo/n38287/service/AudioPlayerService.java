/*
 * Plays one stream URL at a time with MediaPlayer and publishes each state change as an
 * AudioStateChangedEvent. play() first releases any earlier player and metadata thread, then
 * prepares asynchronously, and the listeners move the state between preparing, playing and error.
 * A MetadataReader thread opens its own HTTP connection to the same URL, skips the audio between
 * ICY metadata blocks and posts an AudioMetadataChangedEvent whenever StreamTitle changes. stop()
 * and onDestroy() tear down the player and the thread through release().
 */
package com.ixlazo.n38287.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ixlazo.n38287.event.AudioMetadataChangedEvent;
import com.ixlazo.n38287.event.AudioStateChangedEvent;
import com.ixlazo.n38287.event.BusProvider;
import com.ixlazo.n38287.event.MainThreadBus;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bound service playing one audio stream; it posts every state change and, read from the
 * stream's ICY metadata on a thread of its own, each new stream title.
 */
public class AudioPlayerService extends Service {

    private static final String TAG = AudioPlayerService.class.getName();

    /**
     * Values carried by AudioStateChangedEvent and returned by getState().
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_IDLE = 3;
    public static final int STATE_ERROR = 4;

    public static final String STREAM_TITLE = "StreamTitle";

    /**
     * Non-greedy, so the title ends at the first "';" after it.
     */
    private static final Pattern TITLE = Pattern.compile("StreamTitle='(.*?)';");

    private final IBinder binder = new LocalBinder();
    /**
     * Posts come from the metadata thread as well as player callbacks; the wrapper runs each one
     * on the main thread.
     */
    private final Bus bus = new MainThreadBus(BusProvider.getInstance());

    private MediaPlayer player;
    private MetadataReader metadataReader;
    /**
     * Idle until play() is first called.
     */
    private int state = STATE_IDLE;

    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    public int getState() {
        return state;
    }

    public void play(String url) {
        // Ends any running player and reader first, so two streams never play or post at once.
        release();
        setState(STATE_PREPARING);

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs once prepareAsync has finished buffering enough to start.
                mp.start();
                setState(STATE_PLAYING);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // A rebuffer shows as preparing until buffering ends, then as playing again.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setState(STATE_PREPARING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setState(STATE_PLAYING);
                }
                return false;
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "Player error " + what + "/" + extra);
                // The failed player is released at once, so a later stop() finds none and posts no
                // STOPPED.
                release();
                setState(STATE_ERROR);
                // Returning true marks the error handled, so MediaPlayer does not also call an
                // OnCompletionListener.
                return true;
            }
        });

        try {
            player.setDataSource(url);
            // Returns at once; the state becomes playing only in onPrepared.
            player.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            release();
            setState(STATE_ERROR);
            return;
        }

        // Started only after the data source was accepted; a bad URL leaves no reader running.
        metadataReader = new MetadataReader(url);
        metadataReader.start();
    }

    public void stop() {
        // Posts STOPPED only when a player existed, so stopping while idle or after an error posts
        // nothing.
        if (release()) {
            setState(STATE_STOPPED);
        }
    }

    /** Releases the player and ends the metadata thread; tells whether a player was there. */
    private boolean release() {
        // The reader is ended even when no player is left, as after a player error.
        if (metadataReader != null) {
            metadataReader.interrupt();
            metadataReader = null;
        }
        if (player == null) {
            return false;
        }
        player.release();
        player = null;
        return true;
    }

    private void setState(int newState) {
        state = newState;
        bus.post(new AudioStateChangedEvent(newState));
    }

    /** Reads the ICY metadata that the stream sends every icy-metaint bytes. */
    private class MetadataReader extends Thread {

        private final String url;
        private HttpURLConnection connection;

        MetadataReader(String url) {
            super("AudioMetadataReader");
            this.url = url;
        }

        /**
         * Disconnecting closes the socket, ending a read that is blocked and would not see the
         * interrupt flag.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public void run() {
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("Icy-MetaData", "1");
                // A stream without the header gives a NumberFormatException, caught below, and the
                // thread ends.
                int interval = Integer.parseInt(connection.getHeaderField("icy-metaint"));
                InputStream in = connection.getInputStream();
                String title = null;

                while (!isInterrupted()) {
                    // Skips the audio bytes that precede each metadata block.
                    readFully(in, new byte[interval]);
                    // The length byte counts 16-byte units: 2 means 32 bytes; end of stream gives
                    // -1 * 16 = -16, ending the loop.
                    int length = in.read() * 16;
                    if (length < 0) {
                        break;
                    }
                    // A length of 0 gives an empty block, which never matches, so the title is
                    // kept.
                    byte[] block = new byte[length];
                    readFully(in, block);
                    Matcher m = TITLE.matcher(new String(block, "UTF-8"));
                    // Only a title different from the last one is posted.
                    if (m.find() && !m.group(1).equals(title)) {
                        title = m.group(1);
                        Bundle metadata = new Bundle();
                        metadata.putString(STREAM_TITLE, title);
                        bus.post(new AudioMetadataChangedEvent(metadata));
                    }
                }
                in.close();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Stream metadata not read: " + e);
            }
        }

        /**
         * read() may return fewer bytes than asked, so it loops until the buffer is full or the
         * stream ends.
         */
        private void readFully(InputStream in, byte[] buffer) throws IOException {
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    throw new IOException("End of stream");
                }
                read += n;
            }
        }
    }
}
