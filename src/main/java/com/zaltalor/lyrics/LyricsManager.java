package com.zaltalor.lyrics;

import com.zaltalor.ZaltaLorMod;
import com.zaltalor.media.TrackInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the synced lyrics of the current track. Fetches run off the game thread, and the lines
 * fetched for a track key are kept for the rest of the run, so a track played again is served at
 * once.
 */
public class LyricsManager {
    private static final LyricsManager INSTANCE = new LyricsManager();

    private final Map<String, List<LyricLine>> fetchedLines = new ConcurrentHashMap<>();
    private String currentKey = "";
    private volatile List<LyricLine> lines = List.of();
    private volatile boolean loading = false;
    private volatile boolean fetchFailed = false;
    private volatile boolean cached = false;

    public static LyricsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called on every tick with a valid track. Nothing happens while the track key stays the same.
     */
    public synchronized void updateTrack(TrackInfo track) {
        String key = track.getTrackKey();
        if (key.equals(currentKey)) return;
        currentKey = key;
        lines = List.of();
        fetchFailed = false;

        List<LyricLine> kept = fetchedLines.get(key);
        cached = kept != null;
        loading = kept == null;
        if (kept != null) {
            lines = kept;
            return;
        }

        String title = track.getTitle(), artist = track.getArtist();
        long durationMs = track.getDurationMs();
        Thread fetch = new Thread(() -> {
            List<LyricLine> result;
            try {
                result = LrclibClient.fetchSyncedLyrics(title, artist, durationMs);
            } catch (Exception e) {
                ZaltaLorMod.LOGGER.warn("[ZaltaLor] Lyrics fetch failed for {} by {}: {}", title, artist, e.toString());
                result = List.of();
            }
            finishFetch(key, result);
        }, "ZaltaLor-Lyrics");
        fetch.setDaemon(true);
        fetch.start();
    }

    /**
     * A fetch that ends after its track stopped being current is dropped.
     */
    private synchronized void finishFetch(String key, List<LyricLine> result) {
        if (!key.equals(currentKey)) return;
        if (result.isEmpty()) {
            fetchFailed = true;
        } else {
            fetchedLines.put(key, result);
            lines = result;
        }
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasLyrics() {
        return !lines.isEmpty();
    }

    public boolean isFetchFailed() {
        return fetchFailed;
    }

    /**
     * True when the current lines were served from an earlier fetch of this run.
     */
    public boolean isCached() {
        return cached;
    }

    /**
     * The last line at or before ms, or null before the first.
     */
    public LyricLine getCurrentLine(long ms) {
        LyricLine current = null;
        for (LyricLine line : lines) {
            if (line.timestampMs() > ms) break;
            current = line;
        }
        return current;
    }

    /**
     * The first line after ms, or null after the last.
     */
    public LyricLine getNextLine(long ms) {
        List<LyricLine> next = getUpcomingLines(ms, 1);
        return next.isEmpty() ? null : next.get(0);
    }

    /**
     * Up to count lines from the next one on.
     */
    public List<LyricLine> getUpcomingLines(long ms, int count) {
        List<LyricLine> upcoming = new ArrayList<>();
        for (LyricLine line : lines) {
            if (upcoming.size() >= count) break;
            if (line.timestampMs() > ms) upcoming.add(line);
        }
        return upcoming;
    }
}
