/*
 * Holds an immutable sample of playback state, turning null strings into empty ones, negative
 * times into 0 and a non-positive sample time into the current clock.
 * getCurrentEstimatedPositionMs turns a sample into a live position: while playing it adds the
 * wall-clock time elapsed since sampling, then adds the caller's sync delta and the manual seek
 * offset kept in MediaManager. Static fields shared by all instances remember the last track key,
 * and a change of key resets that seek offset. Equality and hashing use only title, artist and
 * duration, so two samples of the same song at different positions compare equal.
 */
package com.zaltalor.media;

import java.util.Objects;

/**
 * Encapsulates the current playing track details.
 * Includes position interpolation between samples to keep lyrics synced.
 */
public class TrackInfo {
    private final String title;
    private final String artist;
    private final String album;
    private final long durationMs;
    private final long positionMs;
    private final long sampledAtSystemMs;
    private final boolean isPlaying;
    private final byte[] albumArtBytes;
    private final String albumArtUrl;

    private static long lastCalculatedPos = 0;
    private static long lastCalculatedSysTime = 0;
    private static String lastTrackKey = "";

    public TrackInfo(String title, String artist, String album, long durationMs, long positionMs, boolean isPlaying, byte[] albumArtBytes, String albumArtUrl, long sampledAtSystemMs) {
        this.title = title != null ? title : "";
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.durationMs = Math.max(0, durationMs);
        this.positionMs = Math.max(0, positionMs);
        this.isPlaying = isPlaying;
        this.albumArtBytes = albumArtBytes;
        this.albumArtUrl = albumArtUrl;
        this.sampledAtSystemMs = sampledAtSystemMs > 0L ? sampledAtSystemMs : System.currentTimeMillis();
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public long getPositionMs() {
        return positionMs;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public byte[] getAlbumArtBytes() {
        return albumArtBytes;
    }

    public String getAlbumArtUrl() {
        return albumArtUrl;
    }

    public long getSampledAtSystemMs() {
        return sampledAtSystemMs;
    }

    /**
     * Example: a sample at 30000 ms taken 1500 ms ago while playing, with syncDelta -200 and no
     * seek offset, gives 30000 + 1500 - 200 = 31300; with a duration of 31000 the result is
     * clamped to 31000, and a negative sum is clamped to 0.
     */
    public synchronized long getCurrentEstimatedPositionMs(long syncDelta) {
        String currentKey = getTrackKey();
        long now = System.currentTimeMillis();

        // A new lowercased artist/title key resets the manual seek offset, so a seek made during
        // one song does not shift the next.
        if (!currentKey.equals(lastTrackKey)) {
            lastTrackKey = currentKey;
            lastCalculatedPos = positionMs;
            lastCalculatedSysTime = now;
            MediaManager.resetManualSeekOffset();
        }

        long manualOffset = MediaManager.getManualSeekOffsetMs();

        if (!isPlaying) {
            lastCalculatedPos = positionMs;
            lastCalculatedSysTime = now;
            // While paused, the sampled position is used without any elapsed time; the duration
            // clamp applies only on the playing path.
            return Math.max(0, positionMs + syncDelta + manualOffset);
        }

        long elapsed = Math.max(0, now - sampledAtSystemMs);
        lastCalculatedPos = positionMs + elapsed;
        lastCalculatedSysTime = now;

        long finalPos = lastCalculatedPos + syncDelta + manualOffset;
        if (durationMs > 0 && finalPos > durationMs) {
            finalPos = durationMs;
        }
        return Math.max(0, finalPos);
    }

    public boolean isValidTrack() {
        return !title.isBlank();
    }

    public String getTrackKey() {
        return (artist + " - " + title).toLowerCase().trim();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TrackInfo trackInfo)) return false;
        return durationMs == trackInfo.durationMs && Objects.equals(title, trackInfo.title) && Objects.equals(artist, trackInfo.artist);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, artist, durationMs);
    }

    @Override
    public String toString() {
        return "TrackInfo{" + "title='" + title + '\'' + ", artist='" + artist + '\'' + ", pos=" + positionMs + 
                ", dur=" + durationMs + ", playing=" + isPlaying + '}';
    }
}
