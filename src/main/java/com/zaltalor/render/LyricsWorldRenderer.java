/*
 * Draws the current synced lyric line as camera-facing name tags placed in the 3D world each
 * frame. onCollectSubmits reads the playback position and asks the lyrics manager for the current
 * and next lines. When the shown text or its timestamp changes, it anchors a new
 * LyricWorldInstance ahead of the camera and moves the old one to a fading exit slot. The static
 * fields carry this state from frame to frame and are wiped when the track key changes. Each
 * instance works out its reveal, fade and size from the wall-clock time passed in, and its colour
 * prefix comes from config or from a hue bucket of the accent colour.
 */
package com.zaltalor.render;

import com.zaltalor.config.LyricsConfig;
import com.zaltalor.lyrics.LyricLine;
import com.zaltalor.lyrics.LyricsManager;
import com.zaltalor.media.TrackInfo;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * 3D world lyric renderer.
 *
 * <p>Lyrics are submitted as world-space NameTags so every glyph is drawn
 * camera-facing. Each lyric instance is anchored to a world position as soon
 * as a new line appears so the text stays where it was spawned, with a
 * per-character reveal sweep over the start of the line's duration.
 */
public class LyricsWorldRenderer {

    /**
     * The line being revealed now; it is replaced whenever a new line is detected and is never
     * expired by time here.
     */
    private static LyricWorldInstance activeLineInstance = null;
    /**
     * Holds one exiting line at a time; a further line change overwrites it, so an older exit that
     * is still fading stops being drawn.
     */
    private static LyricWorldInstance previousLineInstance = null;

    /**
     * The last text that was spawned, after trimming and optional upper-casing; comparing against
     * it is how a line change is detected.
     */
    private static String lastRawText = "";
    /**
     * Sentinel far below any real timestamp, so the first line after a reset always counts as new
     * even if its timestamp is 0.
     */
    private static long lastTimestampMs = -999999L;
    /**
     * Counts spawned lines for the whole session and is not reset on track change; its parity and
     * multiples of 3 choose each line's side and height.
     */
    private static int lyricCounter = 0;
    /**
     * Key of the track the stored line state belongs to; a different key triggers the reset below.
     */
    private static String lastWorldTrackKey = "";

    /**
     * Submits the current 3D lyric, spawning a fresh world-space instance when
     * the lyric text/timestamp changes and keeping the previous one alive for a
     * brief exit animation.
     */
    public static void onCollectSubmits(LevelRenderContext context, TrackInfo info, LyricsConfig config) {
        // Every required switch must be on and the track valid; otherwise nothing is submitted and
        // the stored state is left untouched.
        if (!config.showLyricsHud || !config.renderIn3D || info == null || !info.isValidTrack()) return;

        // Reset all line state when the track changes.
        String trackKey = info.getTrackKey();
        if (!trackKey.equals(lastWorldTrackKey)) {
            lastWorldTrackKey = trackKey;
            activeLineInstance = null;
            previousLineInstance = null;
            lastRawText = "";
            lastTimestampMs = -999999L;
        }

        // Estimated playback position with the user's offset applied, so lines can be shifted
        // earlier or later than the player reports.
        long playbackMs = info.getCurrentEstimatedPositionMs(config.timeOffsetMs);
        LyricsManager mgr = LyricsManager.getInstance();
        if (!mgr.hasLyrics()) return;

        // Blank lines, such as instrumental gaps, submit nothing, which leaves the previous
        // instances undrawn for those frames.
        LyricLine currentLine = mgr.getCurrentLine(playbackMs);
        if (currentLine == null || currentLine.text().isBlank()) return;

        long timestamp = currentLine.timestampMs();
        String trimmed = currentLine.text().trim();
        String displayStr = config.lyricsUppercase ? trimmed.toUpperCase() : trimmed;

        // Estimate the lyric's visible duration from the next line timestamp, if
        // we have one. Falls back to a comfortable constant otherwise.
        long holdDuration = 3500L;
        LyricLine nextLine = mgr.getNextLine(playbackMs);
        // Hold time is the gap to the next line, e.g. current at 10000 ms and next at 12400 ms
        // gives 2400 ms; a missing or non-later next line keeps 3500 ms.
        if (nextLine != null && nextLine.timestampMs() > currentLine.timestampMs()) {
            holdDuration = nextLine.timestampMs() - currentLine.timestampMs();
        }

        // Guards the text after trimming, which is what gets compared and displayed.
        if (displayStr.isBlank()) return;

        var levelState = context.levelState();
        // Placement and culling both need the camera position, so any missing piece of camera
        // state skips the frame.
        if (levelState == null || levelState.cameraRenderState == null) return;
        CameraRenderState cameraState = levelState.cameraRenderState;
        if (cameraState.pos == null) return;

        SubmitNodeCollector collector = context.submitNodeCollector();
        PoseStack poseStack = context.poseStack();
        if (collector == null || poseStack == null) return;

        // Wall-clock time drives all animation, so reveal and fade keep running even if the
        // playback estimate jumps.
        long animTime = System.currentTimeMillis();

        // ── 1. Spawn / rotate the active line ───────────────────────────────
        boolean isNew = !displayStr.equals(lastRawText) ||
                (timestamp != lastTimestampMs && timestamp != -1L);

        // A changed timestamp also counts as new, so a repeated identical line respawns; a
        // timestamp of -1 never forces this on its own.
        if (isNew) {
            lastRawText = displayStr;
            lastTimestampMs = timestamp;
            lyricCounter++;

            // The old line's exit starts at this frame's time, and the line then lives on only in
            // the previous slot.
            if (activeLineInstance != null) {
                activeLineInstance.startExit(animTime);
                previousLineInstance = activeLineInstance;
            }

            // Spawn the new line in front of the camera, offset to one side and
            // slightly upward, then bake that pose into a world position + rotation.
            double yawRad = Math.toRadians(cameraState.yRot);
            // The forward vector comes from yaw and pitch in degrees; the side vector is
            // horizontal and ignores pitch, so side offsets stay level when looking up or down.
            double pitchRad = Math.toRadians(cameraState.xRot);
            double fwdX = -Math.sin(yawRad) * Math.cos(pitchRad);
            double fwdY = -Math.sin(pitchRad);
            double fwdZ = Math.cos(yawRad) * Math.cos(pitchRad);

            double rightX = Math.cos(yawRad);
            double rightZ = Math.sin(yawRad);

            // A non-positive configured distance falls back to 18 blocks.
            double distance = (config.textDistance3D > 0) ? config.textDistance3D : 18.0;

            LocalPlayer player = Minecraft.getInstance().player;
            // The speed push applies while gliding with an elytra or whenever the assist option is
            // on, but only above a speed of 0.2.
            if (player != null && (player.isFallFlying() || config.elytraFlightAssist)) {
                double vel = player.getDeltaMovement().length();
                if (vel > 0.2) {
                    // Push the line further out when moving fast.
                    double velocityBonus = Math.min(35.0, vel * 22.0); 
                    // The bonus is 22 times the speed, capped at 35 blocks; e.g. speed 1.0 adds
                    // 22, and any speed above about 1.59 adds the full 35.
                    distance += velocityBonus;
                }
            }

            // Odd and even lines land on opposite sides of the view centre.
            double offsetAlongRight = (lyricCounter % 2 == 1) ? -4.5 : 4.5;
            // Heights cycle by counter: 1 gives 0.8, 2 gives 1.8, 3 gives 2.5, 4 gives 1.8, 5
            // gives 0.8, 6 gives 2.5, and the pattern repeats every six lines.
            double verticalOffset = (lyricCounter % 3 == 0) ? 2.5 : (lyricCounter % 2 == 1 ? 0.8 : 1.8);

            // The offsets are added to the camera position once, at spawn, so the line stays fixed
            // in the world while the player moves.
            double worldX = cameraState.pos.x + fwdX * distance + rightX * offsetAlongRight;
            double worldY = cameraState.pos.y + fwdY * distance + verticalOffset;
            double worldZ = cameraState.pos.z + fwdZ * distance + rightZ * offsetAlongRight;

            // Copies the camera orientation as it is at spawn time.
            Quaternionf rotation = new Quaternionf(cameraState.orientation);

            String activeColor = getActiveColorPrefix(config, info);
            // Formatting codes go after the colour code because a colour code clears any
            // formatting set before it.
            if (config.boldActiveLyric) activeColor += "§l";
            if (config.italicLyrics) activeColor += "§o";

            activeLineInstance = new LyricWorldInstance(
                    displayStr, worldX, worldY, worldZ, rotation,
                    animTime, holdDuration, lyricCounter, false, activeColor);
        }

        // ── 2. Submit world-space nametags for any animating lines ──────────
        if (previousLineInstance != null) {
            // Dead-check comes before render so an expired exit is dropped and no longer drawn.
            if (previousLineInstance.isDead(animTime)) {
                previousLineInstance = null;
            } else {
                previousLineInstance.render(collector, poseStack, cameraState, animTime);
            }
        }
        if (activeLineInstance != null) {
            activeLineInstance.render(collector, poseStack, cameraState, animTime);
        }
    }

    /**
     * Resolves the colour code for the active line, either by bucketing the accent colour's hue or
     * from the configured name, matched without regard to case.
     */
    private static String getActiveColorPrefix(LyricsConfig config, TrackInfo trackInfo) {
        if (config.matchAlbumColor) {
            int dynamic = PlayerWidgetRenderer.resolveAccentColor(config, trackInfo);
            return getClosestColorCode(dynamic);
        }
        // A missing name means green, and any name not listed below also falls through to green.
        String active = config.activeLyricColor != null ? config.activeLyricColor.toUpperCase() : "GREEN";
        switch (active) {
            case "RED": return "§c";
            case "BLUE": return "§9";
            case "YELLOW": return "§e";
            case "CYAN": return "§b";
            case "PURPLE": return "§d";
            case "WHITE": return "§f";
            case "GOLD": return "§6";
            default: return "§a";
        }
    }

    // ── Per-line world-space instance ────────────────────────────────────────

    private static class LyricWorldInstance {
        /**
         * The full display text; its length drives the reveal timing and base size.
         */
        final String text;
        final double worldX, worldY, worldZ;
        final Quaternionf worldRotation;
        final long spawnTime;
        final long durationMs;
        final int index;
        final boolean isSpecial;
        final String colorPrefix;
        /**
         * The wrapped lines, computed once at construction with an 18-character limit.
         */
        final List<String> lines;

        boolean exiting = false;
        long exitTime = 0;
        /**
         * Exit fade length; isDead and the fade in render both use it, so they end together.
         */
        static final long EXIT_DURATION_MS = 280L;

        LyricWorldInstance(String text, double wx, double wy, double wz, Quaternionf rot,
                           long t, long dur, int idx, boolean isSpecial, String colorPrefix) {
            this.text = text;
            this.worldX = wx; this.worldY = wy; this.worldZ = wz;
            this.worldRotation = rot;
            this.spawnTime = t;
            this.durationMs = dur;
            this.index = idx;
            this.isSpecial = isSpecial;
            this.colorPrefix = colorPrefix;
            // Wrapping happens once here, not each frame.
            this.lines = splitText(text, 18);
        }

        void startExit(long t) {
            // Only the first call counts, so repeated calls cannot restart the fade.
            if (!exiting) { exiting = true; exitTime = t; }
        }

        boolean isDead(long t) {
            // An exiting instance dies 280 ms after exit starts; otherwise it dies 500 ms after
            // its hold time ends.
            return exiting ? (t - exitTime) > EXIT_DURATION_MS : (t - spawnTime) > durationMs + 500L;
        }

        void render(SubmitNodeCollector collector, PoseStack pose,
                    CameraRenderState cameraState, long currentTime) {
            // Time since spawn, which paces the character reveal.
            long tIn = currentTime - spawnTime;

            int len = text.length();
            // Reveal sweep finishes within at most half of the hold duration so
            // the rest of the line's lifetime is fully readable.
            long revealDuration = Math.min(durationMs / 2L, Math.max(160L, len * 28L));
            // Reveal example: 20 characters with a 3500 ms hold gives min(1750, max(160, 560)) =
            // 560 ms, so at 280 ms int(20 * 0.5) = 10 characters show; at least one always shows,
            // and all show once exiting.
            int revealedChars = Math.max(1, (int) (len * (exiting
                    ? 1.0f
                    : Math.min(1.0f, (float) tIn / revealDuration))));

            // Per-instance fade during exit.
            float alpha = 1.0f;
            if (exiting) {
                // Alpha falls linearly from 1 to 0 over 280 ms, and the check below stops drawing
                // once it is at or below 0.02.
                float p = Math.min(1.0f, (currentTime - exitTime) / (float) EXIT_DURATION_MS);
                alpha = 1.0f - p;
            }
            if (alpha <= 0.02f) return;

            // Offsets are relative to the camera, which is the position form submitNameTag
            // receives here.
            double dx = worldX - cameraState.pos.x;
            double dy = worldY - cameraState.pos.y;
            double dz = worldZ - cameraState.pos.z;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Lines more than 140 blocks from the camera are culled.
            if (dist > 140.0) return;

            // Size grows with distance to partly offset perspective shrink; e.g. 18 blocks gives
            // (18/4)^0.85 ≈ 3.59, so long text scales to about 1.9 × 3.59 ≈ 6.8, and anything
            // closer than 4 blocks is treated as 4.
            float distScale = (float) Math.pow(Math.max(4.0, dist) / 4.0, 0.85);
            // Larger scale for short lyrics
            float baseScale = text.length() <= 10 ? 2.5f : 1.9f;
            if (isSpecial) baseScale = 3.2f;

            // Shrink along with the fade while exiting.
            float scaleBoost = exiting ? alpha : 1.0f;
            // While exiting, the size is multiplied by alpha, so the text shrinks as it fades.
            float finalScale = baseScale * distScale * scaleBoost;

            if (finalScale <= 0.05f) return;

            // Exiting text switches to gray, and the special style overrides both the exit and the
            // configured colour.
            String primary = isSpecial ? "§c§l" : (exiting ? "§7" : (colorPrefix != null ? colorPrefix : "§f"));

            // Counts characters used by earlier lines plus one for the space that was removed at
            // each wrap, so the reveal count maps onto the wrapped lines in order.
            int consumed = 0;
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                int lineLen = line.length();
                int available = 0;
                if (revealedChars > consumed) {
                    available = Math.min(lineLen, revealedChars - consumed);
                }
                consumed += lineLen + 1;
                if (available <= 0) continue;

                String visible = line.substring(0, available);
                // Each later line moves down by 0.38 of the final scale, so line spacing grows
                // with the text size.
                double lineYOffset = -i * (0.38 * finalScale);

                // The scale is pushed and popped for each line, so it never builds up across lines
                // or leaks into other rendering.
                pose.pushPose();
                pose.scale(finalScale, finalScale, finalScale);

                // Submit at the locally-scaled world position so the shader's
                // world→view transform cancels the poseStack scaling out.
                collector.submitNameTag(
                        pose,
                        new Vec3(dx / finalScale, (dy + lineYOffset) / finalScale, dz / finalScale),
                        0,
                        Component.literal(primary + visible),
                        true,
                        15728880, // full-bright packed light
                        cameraState);

                pose.popPose();
            }
        }

        /**
         * Greedy word wrap: e.g. "hello there my dear friend" at 18 becomes "hello there my" and
         * "dear friend". A word longer than the limit stays whole on its own line, and text within
         * the limit is returned unchanged as one line.
         */
        private static List<String> splitText(String text, int maxChars) {
            List<String> list = new ArrayList<>();
            if (text.length() <= maxChars) { list.add(text); return list; }
            StringBuilder current = new StringBuilder();
            for (String word : text.split("\\s+")) {
                // Flushes before a word that would pass the limit, counting the joining space.
                if (current.length() > 0 && current.length() + 1 + word.length() > maxChars) {
                    list.add(current.toString().trim());
                    current = new StringBuilder();
                }
                if (current.length() > 0) current.append(" ");
                current.append(word);
            }
            if (current.length() > 0) list.add(current.toString().trim());
            return list;
        }
    }

    /**
     * A camera-relative layout; each render call gets the direction vectors and distance, so the
     * text follows the view instead of staying where it spawned.
     */
    private static class LyricRenderInstance {
        final String text;
        final long startTime;
        final long totalDurationMs;
        final int index;
        final boolean isSpecial;

        boolean isExiting = false;
        long exitStartTime = 0;

        final List<String> leftWingLines = new ArrayList<>();
        final List<String> rightWingLines = new ArrayList<>();
        final boolean isDualWing;

        LyricRenderInstance(String text, long startTime, long totalDurationMs, int index, boolean isSpecial) {
            this.text = text;
            this.startTime = startTime;
            this.totalDurationMs = totalDurationMs;
            this.index = index;
            this.isSpecial = isSpecial;

            // Long text, or text with a comma or " - ", is split across two side-by-side wings
            // unless it is special.
            boolean shouldDual = !isSpecial && (text.length() > 20 || text.contains(",") || text.contains(" - "));
            this.isDualWing = shouldDual;

            if (shouldDual) {
                splitIntoDualWings(text, leftWingLines, rightWingLines);
            } else {
                leftWingLines.addAll(splitText(text, 18));
            }
        }

        void startExitAnimation(long time) {
            if (!isExiting) {
                isExiting = true;
                this.exitStartTime = time;
            }
        }

        /**
         * Exit lasts 350 ms here; without an exit, expiry comes 500 ms after the total duration.
         */
        boolean isExpired(long currentTime) {
            if (isExiting) {
                return (currentTime - exitStartTime) > 350L;
            }
            return (currentTime - startTime) > (totalDurationMs + 500L);
        }

        void render(SubmitNodeCollector collector, PoseStack pose, CameraRenderState cameraState,
                    double fwdX, double fwdY, double fwdZ,
                    double rightX, double rightZ,
                    double distance, long currentTime, boolean forceHorizon) {
            long timeElapsed = currentTime - startTime;

            float alpha;
            double entryYOffset = 0;

            // Fade and rise in while the lyric is arriving
            if (timeElapsed < 280L) {
                // The first 280 ms fade in and rise from 0.6 below the resting height.
                float preProgress = timeElapsed / 280.0f;
                alpha = preProgress;
                entryYOffset = -0.6 * (1.0f - preProgress);
            } else {
                alpha = 1.0f;
                entryYOffset = 0.0;
            }

            double exitYOffset = 0.0;
            if (isExiting) {
                // An exit overrides the entry fade and lifts the text up to 1.8 blocks over 350
                // ms.
                float exitProgress = Math.min(1.0f, (currentTime - exitStartTime) / 350.0f);
                alpha = Math.max(0.0f, 1.0f - exitProgress);
                exitYOffset = 1.8 * exitProgress;
            } else {
                long timeToDie = totalDurationMs - timeElapsed;
                // In the last 300 ms before the duration ends, alpha eases only to 0.4 while the
                // text rises; e.g. 150 ms left gives progress 0.5, alpha 0.7 and a lift of 0.7.
                if (!isSpecial && timeToDie < 300L && timeToDie >= 0L) {
                    float vanishProgress = 1.0f - (timeToDie / 300.0f);
                    alpha = Math.max(0.0f, 1.0f - vanishProgress * 0.6f);
                    exitYOffset = 1.4 * vanishProgress;
                }
            }

            // Alpha is used only to decide whether to draw at all.
            if (alpha <= 0.01f) return;

            // Slow vertical bobbing wave
            double pulse = Math.sin((currentTime % 3200L) / 3200.0 * 2.0 * Math.PI) * 0.08;

            // Larger scale for short vocal cues
            float baseScale = 4.0f;
            // Shorter text gets larger: up to 8 characters 5.8, up to 16 characters 4.8, otherwise
            // 4.0; special text always uses 5.5.
            if (text.length() <= 8) {
                baseScale = 5.8f;
            } else if (text.length() <= 16) {
                baseScale = 4.8f;
            }
            
            if (isSpecial) baseScale = 5.5f; 

            String colorCode = isSpecial ? "§c" : "§f";

            double lineSpacing = 0.42;

            if (isDualWing) {
                // The wings sit 6.5 blocks to either side, and the left wing is 0.8 higher, so the
                // two halves read in a stagger.
                renderWing(collector, pose, cameraState, leftWingLines, colorCode, fwdX, fwdY, fwdZ, rightX, rightZ, -6.5, 1.2 + entryYOffset + exitYOffset + pulse, distance, baseScale, lineSpacing);
                renderWing(collector, pose, cameraState, rightWingLines, colorCode, fwdX, fwdY, fwdZ, rightX, rightZ, 6.5, 0.4 + entryYOffset + exitYOffset + pulse, distance, baseScale, lineSpacing);
            } else {
                double xOffset = index % 2 == 1 ? -4.5 : 4.5;
                double yOffset = index % 2 == 1 ? 0.8 : 1.6;
                // Special text is centred instead of alternating sides.
                if (isSpecial) { xOffset = 0; yOffset = 0.8; }

                renderWing(collector, pose, cameraState, leftWingLines, colorCode, fwdX, fwdY, fwdZ, rightX, rightZ, xOffset, yOffset + entryYOffset + exitYOffset + pulse, distance, baseScale, lineSpacing);
            }
        }

        private void renderWing(SubmitNodeCollector collector, PoseStack pose, CameraRenderState cameraState,
                                List<String> lines, String colPrefix, double fwdX, double fwdY, double fwdZ,
                                double rightX, double rightZ, double xOffset, double yOffset, double distance,
                                float baseScale, double lineSpacing) {
            // The centre is relative to the camera, with no camera position added, matching the
            // relative positions submitted below.
            double wingCenterX = fwdX * distance + rightX * xOffset;
            double wingCenterY = fwdY * distance + yOffset;
            double wingCenterZ = fwdZ * distance + rightZ * xOffset;

            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                // Blank lines are skipped, for example the empty left wing when the word split
                // puts no words on one side.
                if (line.isBlank()) continue;

                // Spacing grows with the scale; e.g. the second line at scale 4.8 sits 0.42 × 4.8
                // ≈ 2.02 lower.
                double lineYOffset = -i * (lineSpacing * baseScale);

                pose.pushPose();
                pose.scale(baseScale, baseScale, baseScale);
                collector.submitNameTag(
                        pose,
                        new Vec3(
                                wingCenterX / baseScale,
                                (wingCenterY + lineYOffset) / baseScale,
                                wingCenterZ / baseScale),
                        0,
                        Component.literal(colPrefix + line),
                        true,
                        15728880, // full-bright packed light
                        cameraState);
                pose.popPose();
            }
        }

        private static void splitIntoDualWings(String text, List<String> left, List<String> right) {
            if (text.contains(",") || text.contains(" - ")) {
                // A comma is chosen whenever one is present, even if a " - " comes first, and the
                // split is at the first one; the separator stays at the end of the left part.
                String splitter = text.contains(",") ? "," : " - ";
                int splitIndex = text.indexOf(splitter);
                String leftPart = text.substring(0, splitIndex + splitter.length()).trim();
                String rightPart = text.substring(splitIndex + splitter.length()).trim();
                left.addAll(splitText(leftPart, 16));
                right.addAll(splitText(rightPart, 16));
                return;
            }
            String[] words = text.split("\\s+");
            // Without a separator the words are halved, with the extra word going right: 5 words
            // give 2 left and 3 right, and a single long word leaves the left side empty.
            int mid = words.length / 2;
            StringBuilder s1 = new StringBuilder();
            StringBuilder s2 = new StringBuilder();

            for (int i = 0; i < mid; i++) {
                if (s1.length() > 0) s1.append(" ");
                s1.append(words[i]);
            }
            for (int i = mid; i < words.length; i++) {
                if (s2.length() > 0) s2.append(" ");
                s2.append(words[i]);
            }
            left.addAll(splitText(s1.toString(), 16));
            right.addAll(splitText(s2.toString(), 16));
        }

        /**
         * Same greedy wrap as LyricWorldInstance.splitText; the wing layout calls it with 16 or
         * 18.
         */
        private static List<String> splitText(String text, int maxChars) {
            List<String> list = new ArrayList<>();
            if (text.length() <= maxChars) {
                list.add(text);
                return list;
            }
            StringBuilder current = new StringBuilder();
            for (String word : text.split("\\s+")) {
                if (current.length() > 0 && current.length() + 1 + word.length() > maxChars) {
                    list.add(current.toString().trim());
                    current = new StringBuilder();
                }
                if (current.length() > 0) current.append(" ");
                current.append(word);
            }
            if (current.length() > 0) list.add(current.toString().trim());
            return list;
        }
    }

    /**
     * Maps a packed RGB accent to the nearest of a few colour codes by bucketing hue, using
     * brightness only for low-saturation colours.
     */
    private static String getClosestColorCode(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;

        float[] hsb = Color.RGBtoHSB(r, g, b, null);
        float h = hsb[0], s = hsb[1], v = hsb[2];

        // Colours with saturation below 0.25 become white if brightness is above 0.6, else gray.
        if (s < 0.25f) {
            return v > 0.6f ? "§f" : "§7";
        }

        // Red wraps around both ends of the hue circle. Example: 0x3366FF has hue (4 + (51 − 102)
        // / 204) / 6 = 0.625 and saturation 0.8, so it lands in the blue bucket below 0.75.
        if (h < 0.08f || h > 0.95f) return "§c";
        if (h < 0.17f) return "§6";
        if (h < 0.23f) return "§e";
        if (h < 0.44f) return "§a";
        if (h < 0.58f) return "§b";
        if (h < 0.75f) return "§9";
        return "§d";
    }
}
