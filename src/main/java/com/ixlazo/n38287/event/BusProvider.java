package com.ixlazo.n38287.event;

import com.squareup.otto.Bus;

/**
 * Holds the application's one event bus; its subscribers are called on the main thread.
 */
public final class BusProvider {

    /**
     * Otto's default Bus enforces the main thread, so posts from other threads must go through
     * MainThreadBus.
     */
    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
