package com.zaltalor;

import com.zaltalor.config.LyricsConfig;
import com.zaltalor.media.MediaManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.state.OptionsRenderState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import static org.junit.jupiter.api.Assertions.*;

class ZaltaLorModTest {
    private static final Path CONFIG = Path.of("config", "zaltalor.json");

    @BeforeEach
    void reset() throws IOException {
        Game.reset();
    }

    @Test
    void startRegistersEverythingAndStartsTheBridge() throws Exception {
        assertEquals(7, KeyMappingHelper.MAPPINGS.size());
        assertEquals(2, ClientTickEvents.END_CLIENT_TICK.listeners().size());
        assertEquals(1, LevelRenderEvents.COLLECT_SUBMITS.listeners().size());
        assertEquals(1, ClientCommandRegistrationCallback.EVENT.listeners().size());
        assertTrue(HudElementRegistry.elements().iterator().hasNext());
        assertEquals(200, Game.request("GET", "/status", null).statusCode());
    }

    @Test
    void configIsWrittenWithDefaultsWhenUnreadableAndReadBack() throws Exception {
        Files.writeString(CONFIG, "[1, 2");
        setConfigInstance(null);
        LyricsConfig.load();
        assertTrue(Files.readString(CONFIG).contains("\"hudStyle\": \"BORDERLESS\""));

        LyricsConfig.getInstance().hudStyle = "COMPACT";
        LyricsConfig.save();
        setConfigInstance(null);
        assertEquals("COMPACT", LyricsConfig.getInstance().hudStyle);
    }

    @Test
    void mixinZeroesTheNameTagBackground() throws Exception {
        assertTrue(read("/fabric.mod.json").contains("\"zaltalor.mixins.json\""));
        String mixins = read("/zaltalor.mixins.json");
        assertTrue(mixins.contains("\"com.zaltalor.mixin\"") && mixins.contains("\"OptionsRenderStateMixin\""));

        Class<?> mixin = Class.forName("com.zaltalor.mixin.OptionsRenderStateMixin");
        Method handler = mixin.getDeclaredMethod("removeNametagBackground", float.class, CallbackInfoReturnable.class);
        Inject inject = handler.getAnnotation(Inject.class);
        assertArrayEquals(new String[] {"getBackgroundOpacity"}, inject.method());
        assertTrue(inject.cancellable());
        assertNotNull(OptionsRenderState.class.getMethod("getBackgroundOpacity", float.class));

        CallbackInfoReturnable<Float> callback = new CallbackInfoReturnable<>("getBackgroundOpacity", true);
        handler.setAccessible(true);
        handler.invoke(mixin.getDeclaredConstructor().newInstance(), 0.5f, callback);
        assertTrue(callback.isCancelled());
        assertEquals(0.0f, callback.getReturnValue());
    }

    @Test
    void idlePlayerDimsTheHudAndMovingBringsItBack() throws Exception {
        LyricsConfig.getInstance().idleAutoDim = true;
        Main.tick();
        Field lastActivity = ZaltaLorMod.class.getDeclaredField("lastActivityTime");
        lastActivity.setAccessible(true);
        lastActivity.set(null, System.currentTimeMillis() - 61_000);
        Main.tick();
        assertEquals(0.965f, ZaltaLorMod.idleDimFactor, 1e-4);
        Main.tick();
        float dimmed = ZaltaLorMod.idleDimFactor;
        assertTrue(dimmed < 0.965f);

        Game.type("move 3 40");
        assertTrue(ZaltaLorMod.idleDimFactor > dimmed);
    }

    @Test
    void togglingTheHudFadesItOutAndBackIn() {
        Game.type("key 265");
        assertEquals(0.88f, ZaltaLorMod.visibilityFade, 1e-4);
        for (int i = 0; i < 36; i++) Main.tick();
        assertEquals(0.0f, ZaltaLorMod.visibilityFade);

        Game.type("key 265");
        assertEquals(0.12f, ZaltaLorMod.visibilityFade, 1e-4);
    }

    @Test
    @SuppressWarnings("unchecked")
    void exitingTheGameReleasesTheBridge() throws Exception {
        Field hooks = Class.forName("java.lang.ApplicationShutdownHooks").getDeclaredField("hooks");
        hooks.setAccessible(true);
        Thread hook = ((Map<Thread, Thread>) hooks.get(null)).keySet().stream()
                .filter(t -> t.getName().equals("ZaltaLor-Shutdown")).findFirst().orElseThrow();
        hook.run();
        assertThrows(IOException.class, () -> Game.request("GET", "/status", null));

        MediaManager.getInstance().init();
        assertEquals(200, Game.request("GET", "/status", null).statusCode());
    }

    private static void setConfigInstance(LyricsConfig config) throws ReflectiveOperationException {
        Field instance = LyricsConfig.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, config);
    }

    private static String read(String resource) throws IOException {
        return new String(ZaltaLorModTest.class.getResourceAsStream(resource).readAllBytes());
    }
}
