package com.zaltalor.gui;

import com.zaltalor.Game;
import com.zaltalor.config.LyricsConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Clicks are in GUI pixels of the 427 x 240 window: the settings panel spans 50..376 x 12..228. */
class ScreensTest {
    private static final Path CONFIG = Path.of("config", "zaltalor.json");
    private LyricsConfig config;

    @BeforeEach
    void openSettings() throws IOException {
        Game.reset();
        config = LyricsConfig.getInstance();
        Game.type("key 264");
    }

    @Test
    void settingsTabsRowsTooltipsScrollAndDone() throws Exception {
        assertTrue(Game.frame().contains("\"Show Player Widget\""));
        Game.type("click 290 28");
        assertTrue(Game.output().contains("[sound] minecraft:ui.button.click"));
        Game.type("click 200 112");
        assertEquals(1.25f, config.lyricsFontScale);
        assertTrue(Game.frame().contains("\"125%\""));
        Game.type("drag 64 55");
        assertTrue(Game.frame().contains("\"§bℹ §f§lLyrics Mode\""));

        Game.type("click 240 28");
        Game.type("scroll -3");
        Game.type("click 200 55");
        assertTrue(config.compactMode, "row 3 of Display, three rows down");
        assertFalse(Files.readString(CONFIG).contains("\"compactMode\": true"));

        Game.type("click 330 210");
        assertNull(Minecraft.getInstance().screen);
        assertTrue(Files.readString(CONFIG).contains("\"compactMode\": true"));
    }

    @Test
    void resetSavesAtOnceAndEscapeSavesAndCloses() throws Exception {
        Game.type("click 340 28");
        Game.type("click 200 55");
        assertFalse(config.showNowPlayingToast);
        Game.type("click 270 210");
        assertTrue(config.showNowPlayingToast);
        assertTrue(Files.readString(CONFIG).contains("\"showNowPlayingToast\": true"));
        assertNotNull(Minecraft.getInstance().screen);

        Game.type("click 200 55");
        Game.type("key 256");
        assertNull(Minecraft.getInstance().screen);
        assertTrue(Files.readString(CONFIG).contains("\"showNowPlayingToast\": false"));
    }

    @Test
    void hudBoxesAreDraggedAndSavedAsCustom() throws Exception {
        Game.type("click 90 210");
        assertInstanceOf(HudPositioningScreen.class, Minecraft.getInstance().screen);
        Game.type("click 20 20");
        Game.type("drag 120 80");
        Game.type("release 120 80");
        assertTrue(Game.frame().contains("\"X: 110  Y: 70\""));

        Game.type("click 100 215");
        assertEquals(LyricsConfig.WidgetPosition.CUSTOM, config.playerWidgetPosition);
        assertEquals(110, config.playerWidgetCustomX);
        assertTrue(Files.readString(CONFIG).contains("\"playerWidgetCustomY\": 70"));
        assertInstanceOf(LyricsConfigScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void boxesStayOnScreenAndResetOrCancelSaveNothing() {
        Game.type("click 90 210");
        Game.type("click 20 20");
        Game.type("drag 900 900");
        Game.type("release 900 900");
        assertTrue(Game.frame().contains("\"X: 167  Y: 154\""));

        Game.type("click 200 215");
        assertTrue(Game.frame().contains("\"X: 10  Y: 62\""), "the lyrics box goes under the card");
        Game.type("click 300 215");
        assertEquals(10, config.playerWidgetCustomX);
        assertInstanceOf(LyricsConfigScreen.class, Minecraft.getInstance().screen);
    }
}
