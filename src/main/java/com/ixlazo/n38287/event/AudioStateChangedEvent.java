package com.ixlazo.n38287.event;

/**
 * The audio player's new state (see AudioPlayerService's STATE_ constants).
 */
public class AudioStateChangedEvent {

    /**
     * One of AudioPlayerService's STATE_ values, 0 to 4.
     */
    private final int state;

    public AudioStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
