/*
 * Drives an AudioPlayerService from a retained fragment. A requested url is staged first, then
 * startPlayback stops any current session, binds the service through the application context and
 * marks a play request that the connection callback carries out once the service arrives. State
 * queries use the bound service only for the url currently in use. stopPlayback stops the service
 * and releases the binding, and onDestroy calls it so playback ends with the fragment. ctx is set
 * on attach and cleared on detach, so the binding calls need the fragment attached.
 */
package com.ixlazo.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixlazo.n38287.service.AudioPlayerService;

public class AudioPlayerFragment extends Fragment {

    public static final String TAG = AudioPlayerFragment.class.getName();

    protected Context ctx;

    private AudioPlayerService apService;

    /**
     * Set by startPlayback and consumed by onServiceConnected, which runs later because binding
     * completes asynchronously.
     */
    private boolean playRequestPending = false;

    /**
     * Tracks the binding itself, apart from apService, which is set only once the connection
     * arrives and may be cleared by a disconnect.
     */
    private boolean bound = false;

    private String streamUrl;
    /**
     * Staged url from setStreamUrl. It replaces streamUrl only on the next startPlayback, so the
     * current stream keeps reporting its state until then.
     */
    private String nextStreamUrl;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.ctx = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.ctx = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept across activity recreation so the binding and the stream urls survive a
        // configuration change.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopPlayback();
    }

    public boolean startPlayback() {
        // A null or empty staged url leaves the previous streamUrl in place, so play can restart
        // the last stream.
        if (!TextUtils.isEmpty(this.nextStreamUrl)) {
            this.streamUrl = this.nextStreamUrl;
            this.nextStreamUrl = null;
        }

        if (TextUtils.isEmpty(this.streamUrl)) {
            return false;
        }

        // Ends any existing session first. Because unbindService clears apService, the bindService
        // call that follows always binds again.
        stopPlayback();

        bindService();

        playRequestPending = true;

        return true;
    }

    public void stopPlayback() {
        if (apService != null) {
            apService.stop();
        }

        unbindService();
    }

    public int getStreamState() {
        return getStreamState(streamUrl);
    }

    public int getStreamState(String url) {
        // State reported when this url is not the one currently bound
        int state = AudioPlayerService.STATE_IDLE;

        if (isActive(url)) {
            state = apService.getState();
        }

        return state;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String url) {
        nextStreamUrl = url;
    }

    public boolean isActive(String url) {
        // This is false between binding and connection, since apService is still null. For
        // example, with streamUrl "a" and the service connected, "a" gives true and "b" gives
        // false.
        return (streamUrl != null) && streamUrl.equals(url) && (apService != null);
    }

    private void bindService() {
        if (apService == null) {
            // Bound through the application, as this retained fragment outlives its activity
            ctx.getApplicationContext().bindService(new Intent(ctx, AudioPlayerService.class), connection, Context.BIND_AUTO_CREATE);
            bound = true;
        }
    }

    /**
     * Clears the reference so a later bindService binds again and getStreamState falls back to its
     * default; a bind still waiting for its connection is released too.
     */
    private void unbindService() {
        if (bound) {
            ctx.getApplicationContext().unbindService(connection);

            bound = false;
            apService = null;
        }
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped. bound stays true, so a later unbindService still
            // releases the binding.
            apService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            apService = ((AudioPlayerService.LocalBinder)service).getService();

            // Play runs only when a start was requested, so a repeated connection does not restart
            // a stream nobody asked for.
            if (playRequestPending) {
                playRequestPending = false;

                if (!TextUtils.isEmpty(streamUrl)) {
                    apService.play(streamUrl);
                }
            }
        }
    };

}
