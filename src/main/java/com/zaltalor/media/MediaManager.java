/*
 * Lazily creates one shared manager that owns the track sources: the loopback bridge always comes
 * first, and a Windows media-session source is added only when the OS name contains "win". init
 * and close call every provider and swallow their exceptions, so one failing source does not stop
 * the others. tick keeps the first valid track and remembers its provider as the target of the
 * skip and play/pause calls.
 */
package com.zaltalor.media;

import java.util.ArrayList;
import java.util.List;

/**
 * Central media manager that polls providers in priority order.
 */
public class MediaManager {
    private static MediaManager INSTANCE;

    private final List<MediaProvider> providers = new ArrayList<>();
    private TrackInfo currentTrack = null;
    private MediaProvider activeProvider = null;

    /**
     * Volatile so that TrackInfo reads the latest value; TrackInfo zeroes it when the track key
     * changes.
     */
    private static volatile long manualSeekOffsetMs = 0L;

    private MediaManager() {
        providers.add(new LocalBridgeServer());
        if (System.getProperty("os.name", "").toLowerCase().contains("win")) {
            providers.add(new WindowsMediaSessionProvider());
        }
    }

    public static synchronized MediaManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MediaManager();
        }
        return INSTANCE;
    }

    public void init() {
        for (MediaProvider p : providers) {
            try {
                p.init();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void tick() {
        TrackInfo found = null;
        for (MediaProvider p : providers) {
            try {
                TrackInfo t = p.pollTrack();
                if (t != null && t.isValidTrack()) {
                    found = t;
                    activeProvider = p;
                    break;
                }
            } catch (Exception ignored) {
            }
        }
        // When no provider has a valid track, this stores null, but activeProvider keeps the last
        // one, so controls still go to that provider.
        this.currentTrack = found;
    }

    public TrackInfo getCurrentTrack() {
        return currentTrack;
    }

    public void skipNext() {
        if (activeProvider != null) activeProvider.skipNext();
    }

    public void skipPrevious() {
        if (activeProvider != null) activeProvider.skipPrevious();
    }

    public void togglePlayPause() {
        if (activeProvider != null) activeProvider.togglePlayPause();
    }

    public void seekRelative(long offsetMs) {
        manualSeekOffsetMs += offsetMs;
    }

    public static long getManualSeekOffsetMs() {
        return manualSeekOffsetMs;
    }

    public static void resetManualSeekOffset() {
        manualSeekOffsetMs = 0L;
    }

    public void close() {
        for (MediaProvider p : providers) {
            try {
                p.close();
            } catch (Exception ignored) {
            }
        }
    }
}
