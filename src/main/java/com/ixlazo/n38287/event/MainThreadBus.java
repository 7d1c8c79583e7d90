package com.ixlazo.n38287.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Hands everything to the wrapped bus; a post from another thread (the JavaScript bridge, a
 * player thread) is run on the main thread.
 */
public class MainThreadBus extends Bus {

    private final Bus bus;
    /**
     * Bound to the main looper, whichever thread creates this bus.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadBus(Bus bus) {
        this.bus = bus;
    }

    @Override
    public void register(Object object) {
        bus.register(object);
    }

    @Override
    public void unregister(Object object) {
        bus.unregister(object);
    }

    @Override
    public void post(final Object event) {
        // On the main thread the event is delivered before post returns. From any other thread it
        // is queued and delivered later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }
}
