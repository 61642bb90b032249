/*
 * Registers the mod's key bindings and a per-tick handler that turns key presses into HUD,
 * config-screen and media actions. Each of the first five actions fires either when its binding
 * reports a click through consumeClick or when a fixed raw key goes from up to down, polled
 * directly from the window. The was* fields hold the previous tick's raw state for this edge
 * detection. The two seek actions use only their bindings, and register has to run before any tick
 * reads the mapping fields, which are null until then.
 */
package com.zaltalor.keybinds;

import com.zaltalor.ZaltaLorMod;
import com.zaltalor.config.LyricsConfig;
import com.zaltalor.gui.LyricsConfigScreen;
import com.zaltalor.media.MediaManager;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class LyricsKeybinds {

    public static KeyMapping.Category CATEGORY;

    public static KeyMapping toggleHudKey;
    public static KeyMapping openConfigKey;
    public static KeyMapping playPauseKey;
    public static KeyMapping nextTrackKey;
    public static KeyMapping prevTrackKey;
    public static KeyMapping seekBackKey;
    public static KeyMapping seekForwardKey;

    /**
     * Raw key states from the previous tick; comparing against them makes a held key fire once
     * rather than on every tick.
     */
    private static boolean wasUpPressed = false;
    private static boolean wasDownPressed = false;
    private static boolean wasLeftPressed = false;
    private static boolean wasRightPressed = false;
    private static boolean wasBackslashPressed = false;

    public static void register() {
        CATEGORY = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath("zaltalor", "main"));

        // The raw codes polled below are fixed, so after a key is rebound in the controls the
        // original key still triggers the action through the raw check.
        toggleHudKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.zaltalor.toggle_hud",
                265, // Up arrow
                CATEGORY));

        openConfigKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.zaltalor.open_config",
                264, // Down arrow
                CATEGORY));

        prevTrackKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.zaltalor.prev_track",
                263, // Left arrow
                CATEGORY));

        nextTrackKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.zaltalor.next_track",
                262, // Right arrow
                CATEGORY));

        playPauseKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.zaltalor.play_pause",
                92, // Backslash
                CATEGORY));

        seekBackKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.zaltalor.seek_back",
                91, // Left bracket
                CATEGORY));

        seekForwardKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.zaltalor.seek_forward",
                93, // Right bracket
                CATEGORY));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Raw polling needs a player in the world and a grabbed mouse (or no mouse handler),
            // so keys pressed while a screen has the cursor are ignored.
            boolean shouldProcessKeys = client.player != null &&
                    (client.mouseHandler == null || client.mouseHandler.isMouseGrabbed());
            var window = client.getWindow();
            boolean isUpPressed = false;
            boolean isDownPressed = false;
            boolean isLeftPressed = false;
            boolean isRightPressed = false;
            boolean isBackslashPressed = false;

            // When polling is skipped, every is* flag stays false and the was* fields are reset,
            // so a key still held when polling resumes fires once on that tick.
            if (window != null && shouldProcessKeys) {

                // Any error from polling is swallowed, and flags not yet read stay false for this
                // tick.
                try {
                    isUpPressed = InputConstants.isKeyDown(window, 265);
                    isDownPressed = InputConstants.isKeyDown(window, 264);
                    isLeftPressed = InputConstants.isKeyDown(window, 263);
                    isRightPressed = InputConstants.isKeyDown(window, 262);
                    isBackslashPressed = InputConstants.isKeyDown(window, 92);
                } catch (Throwable ignored) {
                }
            }

            // Toggling sets both config show flags to the new visibility and saves the config on
            // every press.
            if (toggleHudKey.consumeClick() || (isUpPressed && !wasUpPressed)) {
                ZaltaLorMod.hudVisible = !ZaltaLorMod.hudVisible;
                var config = LyricsConfig.getInstance();
                config.showLyricsHud = ZaltaLorMod.hudVisible;
                config.showPlayerWidget = ZaltaLorMod.hudVisible;
                LyricsConfig.save();

                if (client.player != null) {
                    client.player.sendOverlayMessage(
                            Component.literal("§6[ZaltaLor] §fHUD: "
                                    + (ZaltaLorMod.hudVisible ? "§aEnabled" : "§cDisabled")));
                }
            }

            if (openConfigKey.consumeClick() || (isDownPressed && !wasDownPressed)) {
                // Opens the config screen with a null parent.
                client.setScreenAndShow(new LyricsConfigScreen(null));
            }

            if (prevTrackKey.consumeClick() || (isLeftPressed && !wasLeftPressed)) {
                MediaManager.getInstance().skipPrevious();
                if (client.player != null)
                    client.player
                            .sendOverlayMessage(Component.literal("§6[ZaltaLor] §f⏮ Previous Track"));
            }

            if (nextTrackKey.consumeClick() || (isRightPressed && !wasRightPressed)) {
                MediaManager.getInstance().skipNext();
                if (client.player != null)
                    client.player.sendOverlayMessage(Component.literal("§6[ZaltaLor] §f⏭ Next Track"));
            }

            if (playPauseKey.consumeClick() || (isBackslashPressed && !wasBackslashPressed)) {
                MediaManager.getInstance().togglePlayPause();
                if (client.player != null)
                    client.player
                            .sendOverlayMessage(Component.literal("§6[ZaltaLor] §f⏯ Play/Pause"));
            }

            // Seeks 5000 ms back, or forward below, only through the bindings; there is no raw-key
            // fallback for these two.
            if (seekBackKey.consumeClick()) {
                MediaManager.getInstance().seekRelative(-5000L);
                if (client.player != null)
                    client.player.sendOverlayMessage(Component.literal("§6[ZaltaLor] §f⏪ -5s"));
            }

            if (seekForwardKey.consumeClick()) {
                MediaManager.getInstance().seekRelative(5000L);
                if (client.player != null)
                    client.player.sendOverlayMessage(Component.literal("§6[ZaltaLor] §f⏩ +5s"));
            }

            // Stored only after all the checks, so every comparison above used the previous tick's
            // state.
            wasUpPressed = isUpPressed;
            wasDownPressed = isDownPressed;
            wasLeftPressed = isLeftPressed;
            wasRightPressed = isRightPressed;
            wasBackslashPressed = isBackslashPressed;
        });
    }
}
