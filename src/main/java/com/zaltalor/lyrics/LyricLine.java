package com.zaltalor.lyrics;

/**
 * One synced lyric line: the playback time it starts at and its text, which may be blank for a
 * pause.
 */
public record LyricLine(long timestampMs, String text) {
}
