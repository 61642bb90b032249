package com.zaltalor.media;

/**
 * Source of the current track and playback controls.
 */
public interface MediaProvider {
    /**
     * Initializes the provider.
     */
    void init();

    /**
     * Polls the current active track.
     * @return the current track, or null if there is none.
     */
    TrackInfo pollTrack();

    /**
     * Providers that cannot control playback may implement these as no-ops. close releases what
     * init set up.
     */
    void skipNext();
    void skipPrevious();
    void togglePlayPause();
    void close();
}
