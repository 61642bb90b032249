/*
 * Tests the HUD widget, lyrics, 3D name tags and track toasts by reading Game.frame(), a frame
 * drawn as text lines such as "fill x1,y1..x2,y2 #AARRGGBB" and "text x,y colour shadow \"...\"",
 * and matching their coordinates, colours and § format codes. Game.play sets a track from its
 * title, artist, position and duration in ms. Game.await waits where lyrics or cover art arrive
 * later. Timed effects such as slides, letter reveals and combat fades are advanced by
 * Thread.sleep or by rendering many frames.
 */
package com.zaltalor.render;

import com.sun.net.httpserver.HttpServer;
import com.zaltalor.Game;
import com.zaltalor.config.LyricsConfig;
import com.zaltalor.config.LyricsConfig.WidgetPosition;
import com.zaltalor.gui.LyricsConfigScreen;
import com.zaltalor.lyrics.LyricsManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class HudTest {
    private LyricsConfig config;

    @BeforeEach
    void reset() throws IOException {
        Game.reset();
        config = LyricsConfig.getInstance();
        // Beat pulse and smooth transitions are turned off so that the exact colours and positions
        // asserted below are the ones drawn.
        config.beatPulseEffect = false;
        config.smoothLyricTransition = false;
    }

    @Test
    void widgetShowsTitleArtistTimeProgressAndThePlaceholder() throws Exception {
        Game.play("Night Drive", "Kite Field", 65_000, 200_000);
        String frame = Game.frame();
        // A position of 65 000 of 200 000 ms prints as 1:05 / 3:20, and the title starts at x 54,
        // right of the cover area 12..46.
        assertTrue(frame.contains("text 54,16 #FFFFFFFF shadow \"§f§lNight Drive\""), frame);
        assertTrue(frame.contains("\"§7Kite Field\""));
        assertTrue(frame.contains("\"§81:05 / 3:20\""));
        assertTrue(frame.contains("\"§a♫\""));
        // 65 000 / 200 000 is 0.325, and the fill 54..119 is 65 px, which fits a bar about 200 px
        // wide.
        assertTrue(frame.contains("fill 54,44..119,46"), "a third of the progress bar");
    }

    @Test
    void coverArtIsDownloadedFromTheArtUrl() throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system choose a free port, so the art URLs are built from the port
        // actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same 8x8 PNG, so both URLs below receive an image.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            Game.post("{\"title\":\"Cover Story\",\"artist\":\"Kite Field\",\"isPlaying\":true,\"artUrl\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/cover.png\"}");
            Main.tick();
            // The cover arrives later than the tick, so the test waits until a frame blits the
            // cover texture.
            Game.await(() -> Game.frame().contains("blit 12,16..46,50 zaltalor:cover_art_texture"));

            // This URL has a space in its path and must still produce a drawn cover.
            Game.post("{\"title\":\"Cover Again\",\"artist\":\"Kite Field\",\"isPlaying\":true,\"artUrl\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/my cover.png\"}");
            Main.tick();
            Game.await(() -> Game.frame().contains("blit 12,16..46,50 zaltalor:cover_art_texture"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void stylesPositionsScaleAndOpacityPlaceTheWidget() throws Exception {
        Game.play("Night Drive", "Kite Field", 0, 200_000);
        config.hudStyle = "BORDERED";
        // BORDERED draws a 250x46 panel at the default top-left position: 10..260 by 10..56.
        assertTrue(Game.frame().contains("fill 10,10..260,56 #F21E222D"));
        config.playerWidgetPosition = WidgetPosition.TOP_RIGHT;
        // These rectangles fit a 427x240 screen with 10 px margins: right edge 427-10=417, bottom
        // 240-10=230, and CENTER (427-250)/2=88, (240-46)/2=97.
        assertTrue(Game.frame().contains("fill 167,10..417,56 #F21E222D"));
        config.playerWidgetPosition = WidgetPosition.BOTTOM_LEFT;
        assertTrue(Game.frame().contains("fill 10,184..260,230 #F21E222D"));
        config.playerWidgetPosition = WidgetPosition.CENTER;
        assertTrue(Game.frame().contains("fill 88,97..338,143 #F21E222D"));
        config.playerWidgetPosition = WidgetPosition.CUSTOM;
        config.playerWidgetCustomX = 30;
        config.playerWidgetCustomY = 40;
        config.playerWidgetAlpha = 0.5f;
        config.playerWidgetScale = 0.9f;
        // Scale 0.9 gives 250x0.9=225 and 46x0.9=41.4, so 30..255 by 40..81, and alpha 0.5 gives
        // byte 0x7F, 127 of 255.
        assertTrue(Game.frame().contains("fill 30,40..255,81 #7F1E222D"));

        config.hudStyle = "COMPACT";
        // COMPACT puts title and artist on one line joined by " - ".
        assertTrue(Game.frame().contains("\"§f§lNight Drive §7- Kite Field\""));
    }

    @Test
    void widgetHidesInScreensAndFadesInCombat() throws Exception {
        config.hudStyle = "BORDERED";
        Game.play("Night Drive", "Kite Field", 0, 200_000);
        // While a screen is open the widget is not drawn, and clearing the screen afterwards lets
        // the combat checks below see it again.
        Minecraft.getInstance().setScreenAndShow(new LyricsConfigScreen(null));
        assertFalse(Game.frame().contains("§f§lNight Drive"));
        Minecraft.getInstance().setScreenAndShow(null);

        // health 4 puts the widget into its combat fade, and after 60 frames the panel alpha has
        // dropped from 0xF2 to 0x24.
        Game.type("health 4");
        for (int i = 0; i < 60; i++) Game.frame();
        assertTrue(Game.frame().contains("fill 10,10..260,56 #241E222D"));
        // Health is restored and 60 more frames are rendered so the widget fades back before the
        // test ends.
        Game.type("health 20");
        for (int i = 0; i < 60; i++) Game.frame();
    }

    @Test
    void lyricsShowActiveAndUpcomingLinesStyledAndPlacedByTheWidget() throws Exception {
        config.lyricsUppercase = true;
        config.italicLyrics = true;
        config.playerWidgetPosition = WidgetPosition.TOP_RIGHT;
        Game.play("Paper Lanterns (Official Video)", "Lumen Drift", 10_000, 42_000);
        // Lyrics load after the track is set, so nothing is asserted until hasLyrics is true.
        Game.await(LyricsManager.getInstance()::hasLyrics);
        String frame = Game.frame();
        // With the widget top right, the lyrics start at x 167. The active line is green 0x55FF55
        // with bold and italic, and the next line is grey 0xA0AAB8 with italic, 13 px lower. Both
        // are upper-cased.
        assertTrue(frame.contains("text 167,58 #F255FF55 shadow \"§l§oDRIFTING SLOWLY PAST THE PIER\""), frame);
        assertTrue(frame.contains("text 167,71 #F2A0AAB8 shadow \"§oEVERY LIGHT A LITTLE PROMISE\""));

        config.lyricsFontScale = 1.25f;
        frame = Game.frame();
        // Font scale appears as x1.25 in the text line, and the line's x moves from 167 to 105.
        assertTrue(frame.contains("text 105,58 x1.25 #F255FF55 shadow \"§l§oDRIFTING SLOWLY PAST THE PIER\""), frame);

        Game.type("health 4");
        for (int i = 0; i < 150; i++) Game.frame();
        frame = Game.frame();
        // After 150 combat frames both lyric lines drop to alpha 0x24 while keeping their colours.
        assertTrue(frame.contains("text 105,58 x1.25 #2455FF55 ") && frame.contains("#24A0AAB8 shadow"), "the lyrics fade in combat");
        Game.type("health 20");
        for (int i = 0; i < 150; i++) Game.frame();
    }

    @Test
    void introAndBreakCountdownsAndLongLinesCut() throws Exception {
        Game.play("Slow Tide", "Kite Field", 10_000, 60_000);
        Game.await(LyricsManager.getInstance()::hasLyrics);
        String frame = Game.frame();
        // At 10 000 ms the lyrics are between lines, so a ♫ countdown with the seconds left is
        // shown instead of text.
        assertTrue(frame.contains("\"§l♫ (Break 9s)\""), frame);

        Game.play("Slow Tide", "Kite Field", 31_000, 60_000);
        // A line too long for the space is cut and ends in "..".
        assertTrue(Game.frame().contains("\"§lA line far too long to fit across the l..\""));

        Game.play("Slow Tide", "Kite Field", 0, 60_000);
        config.showInstrumentalCountdown = false;
        // With the countdown turned off, the same gap shows "♫ ..." without seconds.
        assertTrue(Game.frame().contains("\"§l♫ ...\""));
    }

    @Test
    void lyricsIn3DAreNameTagsRevealedLetterByLetterOnAlternatingSides() throws Exception {
        config.renderIn3D = true;
        Game.play("Paper Lanterns (Official Audio)", "Lumen Drift", 10_000, 42_000);
        Game.await(LyricsManager.getInstance()::hasLyrics);
        String frame = Game.frame();
        // In 3D the first frame reveals only the letter D, and no lyric text is drawn on the HUD
        // at 10,58.
        assertTrue(frame.contains("\"§a§lD\""), frame);
        assertFalse(frame.contains("text 10,58"), "no lyrics on the HUD in 3D");
        // After 900 ms the whole line is revealed, drawn as two name tags, "Drifting slowly" and
        // "past the pier".
        Thread.sleep(900);
        frame = Game.frame();
        assertTrue(frame.contains("\"§a§lDrifting slowly\"") && frame.contains("\"§a§lpast the pier\""), frame);
        double side = sideOf(frame, "Drifting slowly");

        Game.play("Paper Lanterns (Official Audio)", "Lumen Drift", 15_000, 42_000);
        frame = Game.frame();
        // Moving to 15 000 ms redraws the previous line in grey §7 as it fades out.
        assertTrue(frame.contains("\"§7Drifting slowly\""), "the previous line fades out");
        // The new line's first tag sits at the negated x of the previous one, on the other side.
        assertEquals(-side, sideOf(frame, "§a§lE"), 0.01);
    }

    @Test
    void aNewTrackSlidesInAToastTopRightOrTopLeft() throws Exception {
        config.toastDuration = "SHORT";
        Game.play("Toast Song", "Kite Field", 0, 100_000);
        // The toast panel starts above y 10 while it slides down. With the widget top left, the
        // toast spans x 249..417 at the top right.
        Matcher top = Pattern.compile("fill 249,(-?\\d+)\\.\\.417,\\S+ #F010141D").matcher(Game.frame());
        assertTrue(top.find() && Integer.parseInt(top.group(1)) < 10, "still sliding in");
        Thread.sleep(500);
        String frame = Game.frame();
        assertTrue(frame.contains("fill 249,10..417,38 #F010141D") && frame.contains("\"Toast Song\""));
        // With SHORT duration the toast is gone about 2.6 s after the track started.
        Thread.sleep(2100);
        assertFalse(Game.frame().contains("#F010141D"));

        // With the widget moved top right, the toast moves to the top left, 10..178.
        config.playerWidgetPosition = WidgetPosition.TOP_RIGHT;
        Game.play("Another Toast", "Kite Field", 0, 100_000);
        Thread.sleep(500);
        assertTrue(Game.frame().contains("fill 10,10..178,38 #F010141D"));
    }

    /**
     * Returns the x of the first NORMAL name tag whose line contains the text, and fails the test
     * with the whole frame if none is found.
     */
    private static double sideOf(String frame, String text) {
        Matcher m = Pattern.compile("nametag NORMAL at (-?[\\d.]+),[^\n]*" + Pattern.quote(text)).matcher(frame);
        assertTrue(m.find(), frame);
        return Double.parseDouble(m.group(1));
    }
}
