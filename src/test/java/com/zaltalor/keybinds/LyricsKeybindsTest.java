package com.zaltalor.keybinds;

import com.zaltalor.Game;
import com.zaltalor.ZaltaLorMod;
import com.zaltalor.config.LyricsConfig;
import com.zaltalor.gui.LyricsConfigScreen;
import com.zaltalor.media.MediaManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LyricsKeybindsTest {
    @BeforeEach
    void reset() throws IOException {
        Game.reset();
        Game.play("Night Bus", "Kite Field", 10_000, 200_000);
    }

    @Test
    void upTogglesTheHudOnceAndSavesIt() throws Exception {
        Game.type("key 265");
        assertFalse(ZaltaLorMod.hudVisible);
        assertFalse(LyricsConfig.getInstance().showPlayerWidget);
        assertTrue(Files.readString(Path.of("config", "zaltalor.json")).contains("\"showLyricsHud\": false"));
        assertTrue(Game.output().contains("[overlay] §6[ZaltaLor] §fHUD: §cDisabled"));
        Game.type("key 265");
        assertTrue(ZaltaLorMod.hudVisible);
    }

    @Test
    void downOpensTheSettingsAndTheOthersSendControlsAndSeeks() {
        Game.type("key 263");
        Game.type("key 262");
        Game.type("key 92");
        String output = Game.output();
        assertTrue(output.contains("⏮ Previous Track") && output.contains("⏭ Next Track") && output.contains("⏯ Play/Pause"));

        Game.type("key 93");
        Game.type("key 93");
        Game.type("key 91");
        assertEquals(5000, MediaManager.getManualSeekOffsetMs());
        assertTrue(Game.output().contains("[overlay] §6[ZaltaLor] §f⏪ -5s"));
        assertTrue(Game.frame().contains("\"§80:15 / 3:20\""), "the seek moves the timing");

        Game.type("key 264");
        assertInstanceOf(LyricsConfigScreen.class, Minecraft.getInstance().screen);
    }
}
