package com.zaltalor.lyrics;

import com.zaltalor.Game;
import com.zaltalor.config.LyricsConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Each test plays its own track key (a title with another version mark searches the same song), as
 * fetched lines are kept for the whole run.
 */
class LyricsTest {
    private final LyricsManager lyrics = LyricsManager.getInstance();

    @BeforeEach
    void reset() throws IOException {
        Game.reset();
        LyricsConfig.getInstance().smoothLyricTransition = false;
    }

    @Test
    void postedTrackSearchesThenShowsItsLinesInTime() throws Exception {
        // Holding the manager keeps the fetch from finishing while the frame is drawn.
        synchronized (lyrics) {
            Game.play("Paper Lanterns", "Lumen Drift", 10_000, 42_000);
            assertTrue(Game.frame().contains("\"§7♫ Searching lyrics...\""));
        }
        Game.await(lyrics::hasLyrics);
        String frame = Game.frame();
        assertTrue(frame.contains("text 10,58 #F255FF55 shadow \"§lDrifting slowly past the pier\""), frame);
        assertTrue(frame.contains("\"Every light a little promise\""));
    }

    @Test
    void aTrackWithoutSyncedLyricsShowsNoneFound() throws Exception {
        Game.play("Silent Field", "Nobody", 0, 0);
        Game.await(lyrics::isFetchFailed);
        assertFalse(lyrics.hasLyrics());
        assertTrue(Game.frame().contains("\"§8No synced lyrics found\""));
    }

    @Test
    void aServerErrorCountsAsAFailedFetch() throws Exception {
        System.setProperty("zaltalor.lrclibUrl", Game.LRCLIB + "/missing");
        try {
            Game.play("Paper Lanterns (Visualizer)", "Lumen Drift", 0, 42_000);
            Game.await(lyrics::isFetchFailed);
            assertFalse(lyrics.hasLyrics());
        } finally {
            System.setProperty("zaltalor.lrclibUrl", Game.LRCLIB);
        }
    }

    @Test
    void aFetchThatEndsAfterItsTrackChangedIsDropped() throws Exception {
        synchronized (lyrics) {
            Game.play("Paper Lanterns (Remastered)", "Lumen Drift", 5000, 42_000);
            Game.play("Empty Room", "Nobody", 0, 0);
        }
        Game.await(lyrics::isFetchFailed);
        Thread.sleep(300);
        assertFalse(lyrics.hasLyrics());
    }

    @Test
    void aTrackPlayedAgainIsServedFromWhatWasKept() throws Exception {
        LyricsConfig.getInstance().hudStyle = "BORDERED";
        Game.play("Paper Lanterns (Audio)", "Lumen Drift", 5000, 42_000);
        Game.await(lyrics::hasLyrics);
        assertFalse(lyrics.isCached());
        assertFalse(Game.frame().contains("§a●"));

        Game.play("Slow Tide", "Kite Field", 5000, 0);
        Game.await(lyrics::hasLyrics);
        Game.play("Paper Lanterns (Audio)", "Lumen Drift", 5000, 42_000);
        assertTrue(lyrics.isCached() && lyrics.hasLyrics() && !lyrics.isLoading());
        assertTrue(Game.frame().contains("\"§a●\""));
    }

    @Test
    void linesAreLookedUpAtTheirEdges() throws Exception {
        Game.play("Paper Lanterns (Lyric Video)", "Lumen Drift", 0, 42_000);
        Game.await(lyrics::hasLyrics);
        assertNull(lyrics.getCurrentLine(3999));
        assertEquals(4000, lyrics.getCurrentLine(4000).timestampMs());
        assertEquals(9500, lyrics.getNextLine(4000).timestampMs());
        assertEquals(List.of(15_000L, 20_500L), lyrics.getUpcomingLines(9500, 2).stream().map(LyricLine::timestampMs).toList());
        assertEquals(40_000, lyrics.getCurrentLine(99_000).timestampMs());
        assertNull(lyrics.getNextLine(40_000));
        assertTrue(lyrics.getUpcomingLines(40_000, 3).isEmpty());
    }

    @Test
    void aRecordWithinTwoSecondsOfTheDurationWins() throws Exception {
        Game.song("lumen drift - paper lanterns.lrc", "[length: 3:00]\n[00:01.00]The long cut\n");
        try {
            assertEquals("The long cut", LrclibClient.fetchSyncedLyrics("Paper Lanterns", "Lumen Drift", 181_500).get(0).text());
            assertEquals("Paper lanterns on the water", LrclibClient.fetchSyncedLyrics("Paper Lanterns", "Lumen Drift", 40_500).get(0).text());
        } finally {
            Files.delete(Game.SONGS.resolve("lumen drift - paper lanterns.lrc"));
        }
    }

    @Test
    void lrcTagsOfEveryFormParseSortedAndUntimedLinesAreSkipped() {
        assertEquals(List.of(new LyricLine(1250, "Twice"), new LyricLine(5000, ""), new LyricLine(20_500, "Late"),
                        new LyricLine(30_000, "Twice"), new LyricLine(62_345, "Exact")),
                LrclibClient.parseLrc("[ar:Someone]\n[length: 1:00]\n[00:20.5]Late\r\n[00:01.25][00:30] Twice\n"
                        + "[01:02.345]Exact\nno tag\n[00:05.00]"));
    }

    @Test
    void cleanTitleDropsVersionMarksAndCredits() {
        assertEquals("Paper Lanterns", LrclibClient.cleanTitle("Paper Lanterns (Official Music Video)"));
        assertEquals("Paper Lanterns", LrclibClient.cleanTitle("Paper  Lanterns [Lyrics]"));
        assertEquals("Paper Lanterns", LrclibClient.cleanTitle("Paper Lanterns - 2011 Remastered Version"));
        assertEquals("Paper Lanterns", LrclibClient.cleanTitle("Paper Lanterns feat. Someone Else"));
        assertEquals("Lumen Drift", LrclibClient.cleanTitle("Lumen Drift (ft. Someone)"));
        assertEquals("Paper Lanterns (Live)", LrclibClient.cleanTitle("Paper Lanterns (Live)"));
        assertEquals("", LrclibClient.cleanTitle(null));
    }
}
