/*
 * Client entry point that reads the settings file, starts media polling, registers keybinds and
 * the world-text command, then hooks three game callbacks. Each client tick advances world text
 * and media state. It logs and toasts a track only when its key changes, hands the track to the
 * lyrics manager, and eases the static dim and visibility factors. The HUD and world-render
 * callbacks only read that state and the current track to draw. The config is loaded first, so the
 * file is read or created before any callback runs.
 */
package com.zaltalor;

import com.zaltalor.commands.WorldTextCommand;
import com.zaltalor.config.LyricsConfig;
import com.zaltalor.keybinds.LyricsKeybinds;
import com.zaltalor.lyrics.LyricsManager;
import com.zaltalor.media.MediaManager;
import com.zaltalor.media.TrackInfo;
import com.zaltalor.render.LyricsHudRenderer;
import com.zaltalor.render.LyricsWorldRenderer;
import com.zaltalor.render.PlayerWidgetRenderer;
import com.zaltalor.render.ToastNotificationRenderer;
import com.zaltalor.worldtext.WorldTextManager;
import com.zaltalor.worldtext.WorldTextRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZaltaLorMod implements ClientModInitializer {
    public static final String MOD_ID = "zaltalor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private int tickCounter = 0;
    private String lastLoggedTrack = "";

    /**
     * Eased toward 0.30 after a minute without horizontal movement and toward 1.0 otherwise; set
     * straight back to 1.0 when idle dimming is off or there is no player.
     */
    public static float idleDimFactor = 1.0f;
    /**
     * Static and set at class load, so idle time counts from then until the first detected
     * movement; the 0,0 start position makes the first tick with a player away from the origin
     * count as movement.
     */
    private static long lastActivityTime = System.currentTimeMillis();
    private static double lastPlayerX = 0, lastPlayerZ = 0;

    /**
     * Eased 12% of the remaining gap per tick toward 1 or 0 according to hudVisible; the HUD
     * callback skips the player widget and lyrics while it is at or below 0.02.
     */
    public static float visibilityFade = 1.0f;

    public static boolean hudVisible = true;

    @Override
    public void onInitializeClient() {
        LOGGER.info("[ZaltaLor] Initializing synced lyrics, 3D World-Space text & media HUD mod for Minecraft 26.2...");

        LyricsConfig.load();

        MediaManager.getInstance().init();
        // Releases every provider (the bridge, the PowerShell process) when the game exits.
        Runtime.getRuntime().addShutdownHook(new Thread(MediaManager.getInstance()::close, "ZaltaLor-Shutdown"));

        LyricsKeybinds.register();

        WorldTextCommand.register();

        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "hud_overlay"), (graphics, tickCounter) -> {
            LyricsConfig config = LyricsConfig.getInstance();
            TrackInfo track = MediaManager.getInstance().getCurrentTrack();

            // Toasts are drawn outside this check, so they still appear while the HUD is faded out
            // or no valid track exists.
            if (visibilityFade > 0.02f) {
                if (track != null && track.isValidTrack()) {
                    float tickDelta = tickCounter.getGameTimeDeltaPartialTick(true);

                    PlayerWidgetRenderer.render(graphics, track, config, tickDelta);

                    LyricsHudRenderer.render(graphics, track, config, tickDelta);
                }
            }

            float tickDelta = tickCounter.getGameTimeDeltaPartialTick(true);
            ToastNotificationRenderer.render(graphics, tickDelta);
        });

        LevelRenderEvents.COLLECT_SUBMITS.register(context -> {
            LyricsConfig config = LyricsConfig.getInstance();
            if (config.renderIn3D) {
                TrackInfo track = MediaManager.getInstance().getCurrentTrack();
                if (track != null && track.isValidTrack()) {
                    LyricsWorldRenderer.onCollectSubmits(context, track, config);
                }
            }

            WorldTextRenderer.onCollectSubmits(context);
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            LyricsConfig config = LyricsConfig.getInstance();

            // World text and media advance before the track is read, so the checks below see this
            // tick's media state.
            WorldTextManager.getInstance().tick();

            MediaManager.getInstance().tick();

            TrackInfo currentTrack = MediaManager.getInstance().getCurrentTrack();
            if (currentTrack != null && currentTrack.isValidTrack()) {
                String trackKey = currentTrack.getTrackKey();

                // Comparing keys means a track is logged and toasted once per change rather than
                // on every tick.
                if (!trackKey.equals(lastLoggedTrack)) {
                    lastLoggedTrack = trackKey;
                    LOGGER.info("[ZaltaLor] Active track detected: {} by {} (Playing: {})",
                            currentTrack.getTitle(), currentTrack.getArtist(), currentTrack.isPlaying());

                    ToastNotificationRenderer.trigger(currentTrack);
                }

                // The lyrics manager is handed the current track on every tick while it is valid,
                // not only when the key changes.
                LyricsManager.getInstance().updateTrack(currentTrack);
            }

            if (config.idleAutoDim && client.player != null) {
                double px = client.player.getX(), pz = client.player.getZ();
                // Only X and Z are compared, so jumping or falling in place does not reset the
                // idle timer; the threshold is 0.01 blocks per tick.
                if (Math.abs(px - lastPlayerX) > 0.01 || Math.abs(pz - lastPlayerZ) > 0.01) {
                    lastActivityTime = System.currentTimeMillis();
                    lastPlayerX = px; lastPlayerZ = pz;
                }
                long idleTime = System.currentTimeMillis() - lastActivityTime;
                float targetDim = idleTime > 60_000 ? 0.30f : 1.0f;
                // Closes 5% of the gap each tick: from 1.0 toward 0.30 the first tick gives 0.965,
                // and the value approaches the target without an exact snap.
                idleDimFactor += (targetDim - idleDimFactor) * 0.05f;
            } else {
                idleDimFactor = 1.0f;
            }

            float targetVisibility = hudVisible ? 1.0f : 0.0f;
            visibilityFade += (targetVisibility - visibilityFade) * 0.12f;
            // Snapping within 0.01 lets the fade settle exactly on 0 or 1; from 1.0 toward 0 it
            // goes 0.88, 0.774 and so on until it drops below 0.01 and is set to 0.
            if (Math.abs(visibilityFade - targetVisibility) < 0.01f) {
                visibilityFade = targetVisibility;
            }
        });

        LOGGER.info("[ZaltaLor] Successfully initialized for Minecraft 26.2!");
    }
}
