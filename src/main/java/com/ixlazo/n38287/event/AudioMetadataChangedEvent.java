package com.ixlazo.n38287.event;

import android.os.Bundle;

/**
 * The playing stream's metadata, its title under "StreamTitle".
 */
public class AudioMetadataChangedEvent {

    /**
     * Holds the title under AudioPlayerService.STREAM_TITLE. Each event gets a new Bundle.
     */
    private final Bundle metadata;

    public AudioMetadataChangedEvent(Bundle metadata) {
        this.metadata = metadata;
    }

    public Bundle getMetadata() {
        return metadata;
    }
}
