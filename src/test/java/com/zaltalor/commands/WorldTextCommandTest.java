package com.zaltalor.commands;

import com.zaltalor.Game;
import com.zaltalor.worldtext.WorldTextInstance;
import com.zaltalor.worldtext.WorldTextManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class WorldTextCommandTest {
    private static final Path SCRIPTS = Path.of("config", "zaltalor", "scripts");
    private final List<WorldTextInstance> texts = WorldTextManager.getInstance().getActiveTexts();

    @BeforeEach
    void reset() throws IOException {
        Game.reset();
        Files.createDirectories(SCRIPTS);
    }

    @Test
    void worldtextShowsTestsPlacesAndClearsTexts() throws Exception {
        Game.type("/worldtext show \"hello there\" 2 fade 10");
        Thread.sleep(300);
        assertTrue(Game.frame().contains("nametag NORMAL at 0.00,0.60,10.00 scale 0.045 #FFFFFFFF \"hello there\""));

        Game.type("/worldtext test");
        assertTrue(Game.output().contains("[chat] §b[WorldText] Spawned test 3D world text in front of you!"));
        Game.type("/worldtext pos 10 70 -5 3 ascend Marker");
        assertTrue(Game.output().contains("[chat] §a[WorldText] Placed 3D text at (10.0, 70.0, -5.0)"));
        assertEquals(List.of("hello there", "CALL THE DOCTOR,", "Marker"), texts.stream().map(WorldTextInstance::getFullText).toList());
        assertEquals(2, texts.get(2).getStackIndex());

        Game.type("/worldtext clear");
        assertTrue(texts.isEmpty());
        assertTrue(Game.output().contains("Cleared all active 3D world texts!"));
    }

    @Test
    void theParserRefusesOutOfRangeNumbersAndMissingArguments() {
        for (String line : List.of("/worldtext show hi 99", "/worldtext show hi 2 pop 0.5", "/worldtext nope",
                "/worldtext pos 1 2 3 4 pop")) {
            Game.type(line);
            assertTrue(Game.output().contains("[error] "), line);
        }
        assertTrue(texts.isEmpty());
    }

    @Test
    void aScriptFiresItsCuesOnTimeWithTheirColours() throws Exception {
        Files.writeString(SCRIPTS.resolve("intro.json"), "{\"lines\":["
                + "{\"text\":\"One\",\"time_ms\":0,\"duration_ms\":3000,\"color_hex\":\"#FF8800\",\"distance\":6},"
                + "{\"text\":\"Two\",\"time_sec\":0.4,\"duration_sec\":1,\"animation\":\"slide-left\",\"depth_test\":true,"
                + "\"x\":1,\"y\":66,\"z\":5}]}");
        Game.type("/worldtext script intro");
        assertTrue(Game.output().contains("[chat] §a[WorldText] Playing script: intro.json"));
        assertEquals(List.of("One"), texts.stream().map(WorldTextInstance::getFullText).toList());
        Thread.sleep(450);
        Main.tick();
        String frame = Game.frame();
        assertTrue(frame.contains("nametag NORMAL at 0.00,0.60,6.00 scale 0.045 #FFFF8800 \"One\""), frame);
        assertTrue(frame.contains("nametag SEE_THROUGH at 0.00,0.60,6.00 scale 0.045 #80FF8800 \"One\""));
        assertTrue(frame.contains("\"Two\"") && !frame.contains("SEE_THROUGH at " + "1"), "depth-tested text has no ghost");
    }

    @Test
    void aMissingOrBadScriptGivesRedFeedback() throws Exception {
        Game.type("/worldtext script nothing");
        assertTrue(Game.output().contains("§c[WorldText] Failed to load script from: "
                + new File("config/zaltalor/scripts/nothing.json").getAbsolutePath()));

        Files.writeString(SCRIPTS.resolve("bad.json"), "{\"lines\":[{\"text\":\"No time\",\"duration_ms\":500}]}");
        Game.type("/worldtext script bad.json");
        assertTrue(Game.output().contains("§c[WorldText] Failed to load script"));
        Thread.sleep(50);
        Main.tick();
        assertTrue(texts.isEmpty());
    }

    @Test
    void textsFadeAtTheirEndPopWithASwellAndExpire() throws Exception {
        Game.type("/worldtext show Fading 1 fade");
        Game.type("/worldtext show Popping 1 pop");
        double largest = 0;
        for (int i = 0; i < 20; i++, Thread.sleep(10)) largest = Math.max(largest, scaleOf(Game.frame(), "Popping"));
        assertTrue(largest > 0.05, "the pop swells");
        Thread.sleep(200);
        String frame = Game.frame();
        assertEquals(0xFF, alphaOf(frame, "Fading"));
        assertEquals(0.045, scaleOf(frame, "Popping"), 1e-3);

        int lowest = 0xFF;
        for (Matcher m; (m = tag(Game.frame(), "Fading")).find(); Thread.sleep(5)) {
            lowest = Math.min(lowest, Integer.parseInt(m.group(2), 16));
        }
        assertTrue(lowest < 0x80, "the fade out");
        Game.await(texts::isEmpty);
    }

    private static Matcher tag(String frame, String text) {
        return Pattern.compile("nametag NORMAL at \\S+ scale ([\\d.]+) #(\\w\\w)\\w{6} \"" + text + "\"").matcher(frame);
    }

    private static double scaleOf(String frame, String text) {
        Matcher m = tag(frame, text);
        assertTrue(m.find(), frame);
        return Double.parseDouble(m.group(1));
    }

    private static int alphaOf(String frame, String text) {
        Matcher m = tag(frame, text);
        assertTrue(m.find(), frame);
        return Integer.parseInt(m.group(2), 16);
    }
}
