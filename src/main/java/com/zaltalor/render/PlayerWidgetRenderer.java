/*
 * Draws a now-playing HUD panel for the current track. It returns early when the widget is off,
 * the track is invalid, auto-hide applies to a paused track, or a screen is open under screen
 * auto-hide. Otherwise it picks the compact single-line layout or the taller expanded one and
 * places it by the configured position. It then draws cover art, title, artist, equalizer bars,
 * timer and progress bar in unscaled units inside a translated, scaled pose. Static fields keep
 * animation state between calls, so the easing and timers assume `render` runs once each frame.
 * TextureHelper supplies the cover texture and the album-derived accent color.
 */
package com.zaltalor.render;

import com.zaltalor.ZaltaLorMod;
import com.zaltalor.config.LyricsConfig;
import com.zaltalor.media.TrackInfo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public class PlayerWidgetRenderer {

    /**
     * Unscaled panel size: the expanded layout uses this 46 height, the compact layout 18, and
     * `playerWidgetScale` multiplies both.
     */
    public static final int BASE_WIDGET_WIDTH = 250;
    public static final int BASE_WIDGET_HEIGHT = 46;

    /**
     * Combat fade value eased toward its target a little on each call, so it has to outlive a
     * single frame.
     */
    private static float smoothCombatAlpha = 1.0f;
    /**
     * Time the current marquee title was first seen; the 1500 ms hold before scrolling is measured
     * from it.
     */
    private static long lastMarqueeTime = 0L;
    private static String lastMarqueeText = "";
    /**
     * Key of the last drawn track; a change stamps `trackChangeFlashTime`, which drives the 600 ms
     * edge flash in the BORDERED style.
     */
    private static String lastRenderedTrackKey = "";
    private static long trackChangeFlashTime = 0L;

    public static void render(GuiGraphicsExtractor g, TrackInfo info, LyricsConfig config, float tickDelta) {
        if (!config.showPlayerWidget || info == null || !info.isValidTrack()) return;
        if (config.autoHide && !info.isPlaying()) return;

        Minecraft mc = Minecraft.getInstance();
        if (config.autoHideInScreens && mc.gui != null && mc.gui.screen() != null) return;

        Font font = mc.font;
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();

        long now = System.currentTimeMillis();

        // Layout mode: COMPACT style or the compact flag selects the single-line layout
        String modeUpper = (config.hudStyle != null) ? config.hudStyle.toUpperCase() : "BORDERLESS";
        // A null `hudStyle` counts as BORDERLESS. In the expanded layout, any style other than
        // BORDERED draws no background, and any style other than BORDERLESS uses the wider cover
        // and text insets.
        boolean compact = "COMPACT".equals(modeUpper) || config.compactMode;

        // Scales of 0.4 or less fall back to 1.0: 0.3 becomes 1.0, while 0.5 gives a width of 125.
        float hudScale = config.playerWidgetScale > 0.4f ? config.playerWidgetScale : 1.0f;
        int width = (int) (BASE_WIDGET_WIDTH * hudScale);
        // The scaled size is needed only for placement: bottom and center anchoring subtract it
        // from the screen size (compact at scale 1.5 gives 27).
        int height = (int) ((compact ? 18 : BASE_WIDGET_HEIGHT) * hudScale);

        // Custom placement mapping
        int x = config.hudMargin;
        int y = config.hudMargin;

        LyricsConfig.WidgetPosition position = config.playerWidgetPosition != null ? config.playerWidgetPosition : LyricsConfig.WidgetPosition.TOP_LEFT;
        // Corner cases keep `hudMargin` from the edges; CENTER and CUSTOM ignore it. Example:
        // screen width 480, width 250, margin 4 puts TOP_RIGHT at x 226.
        switch (position) {
            case TOP_LEFT -> {
                x = config.hudMargin;
                y = config.hudMargin;
            }
            case TOP_RIGHT -> {
                x = screenW - width - config.hudMargin;
                y = config.hudMargin;
            }
            case BOTTOM_LEFT -> {
                x = config.hudMargin;
                y = screenH - height - config.hudMargin;
            }
            case BOTTOM_RIGHT -> {
                x = screenW - width - config.hudMargin;
                y = screenH - height - config.hudMargin;
            }
            case CENTER -> {
                x = (screenW - width) / 2;
                y = (screenH - height) / 2;
            }
            case CUSTOM -> {
                x = config.playerWidgetCustomX;
                y = config.playerWidgetCustomY;
            }
        }

        // Smart Combat Fade interpolations
        float targetCombatAlpha = 1.0f;
        if (config.smartCombatFade && mc.player != null) {
            // Combat means health at or below 6 or a running hurt timer; either one moves the
            // target to `combatFadeAlpha`.
            boolean inCombat = mc.player.getHealth() <= 6.0f || mc.player.hurtTime > 0;
            if (inCombat) {
                targetCombatAlpha = config.combatFadeAlpha;
            }
        }
        // Closes 8% of the remaining gap per call (1.0 toward 0.3 gives 0.944 first). The snap
        // below lets it settle exactly instead of approaching forever.
        smoothCombatAlpha += (targetCombatAlpha - smoothCombatAlpha) * 0.08f;
        if (Math.abs(smoothCombatAlpha - targetCombatAlpha) < 0.01f) smoothCombatAlpha = targetCombatAlpha;

        // Flash tracker for seamless transition
        String currentTrackKey = info.getTrackKey();
        // Because the stored key starts empty, the first track with a non-empty key also triggers
        // the flash.
        if (!currentTrackKey.equals(lastRenderedTrackKey)) {
            lastRenderedTrackKey = currentTrackKey;
            trackChangeFlashTime = now;
        }

        int accentColor = resolveAccentColor(config, info);
        // Combines config alpha, combat fade and the mod-wide idle and visibility factors, then
        // clamps to [0.05, 1]. Example: 0.5 gives byte 127, so 0x7F000000; only the BORDERED
        // background uses this byte.
        float alphaVal = config.playerWidgetAlpha * smoothCombatAlpha * ZaltaLorMod.idleDimFactor * ZaltaLorMod.visibilityFade;
        alphaVal = Math.max(0.05f, Math.min(1.0f, alphaVal));
        int alphaByte = (int) (alphaVal * 255) << 24;

        // The push is balanced by a pop on both exits: the compact branch pops before its return,
        // and the expanded path pops at the end. The early returns above all come before the push.
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(hudScale, hudScale);

        // Everything below draws in unscaled units from the panel origin; the pose maps them to
        // `width` × `height` on screen.
        int bodyWidth = BASE_WIDGET_WIDTH;
        int bodyHeight = compact ? 18 : BASE_WIDGET_HEIGHT;

        if (compact) {
            // Compact mode: single-line layout with small cover, title and a thin progress line
            int coverX = 0;
            int coverY = 1;
            int coverSize = 14;
            int textStartX = 0;

            // 1. Draw Cover art
            if (config.showAlbumArt) {
                // Text shifts right past the 14 px cover plus a 5 px gap only when art is shown.
                textStartX = coverSize + 5;
                Identifier coverTex = TextureHelper.getCoverArtTexture(info.getAlbumArtBytes(), info.getAlbumArtUrl());
                if (coverTex != null) {
                    try {
                        // UV 0..1 stretches the whole texture into the square. A failing blit is
                        // swallowed so the rest of the widget still draws.
                        g.blit(coverTex, coverX, coverY, coverX + coverSize, coverY + coverSize, 0.0f, 1.0f, 0.0f, 1.0f);
                    } catch (Exception ignored) {}
                } else {
                    g.text(font, "§a♫", coverX + 2, coverY + 3, accentColor, true);
                }
            }

            // 2. Draw text items
            int contentWidth = bodyWidth - textStartX;
            String titleStr = "§f§l" + info.getTitle().trim();
            if (config.showArtist) {
                titleStr += " §7- " + info.getArtist().trim();
            }

            // Cuts once the title passes `contentWidth` − 22, down to `contentWidth` − 28 plus
            // "..". With no art, a title over 228 px is cut to 222.
            if (font.width(titleStr) > contentWidth - 22) {
                titleStr = font.plainSubstrByWidth(titleStr, contentWidth - 28) + "..";
            }
            g.text(font, titleStr, textStartX, 1, 0xFFFFFFFF, true);

            // 3. Draw audio equalizer bars right next to title
            if (config.showEqualizer) {
                int eqX = textStartX + font.width(titleStr) + 4;
                // Bars are skipped when the title pushes them past 10 px from the right edge.
                if (eqX < bodyWidth - 10) {
                    for (int bi = 0; bi < 3; bi++) {
                        int barH = 2;
                        if (info.isPlaying()) {
                            // Each bar gets its own phase shift (170 ms steps) and period (550,
                            // 750, 950 ms). Heights run from 2 to about 6 px, rising upward from a
                            // fixed bottom at y 8; when paused, the bars stay flat at 2.
                            long timePhase = (now + bi * 170);
                            double sineVal = Math.sin(timePhase / (550.0 + bi * 200.0) * 2.0 * Math.PI);
                            barH = 2 + (int) (Math.abs(sineVal) * 4.0);
                        }
                        int bx = eqX + bi * 3;
                        g.fill(bx, 8 - barH, bx + 2, 8, accentColor);
                    }
                }
            }

            // 4. Proper song progress line bar
            if (config.showProgressBar) {
                // Position includes the configured time offset. Progress is clamped to 0..1, and a
                // zero or unknown duration leaves it at 0.
                long pos = info.getCurrentEstimatedPositionMs(config.timeOffsetMs);
                long dur = info.getDurationMs();
                float progress = 0f;
                if (dur > 0) {
                    progress = Math.max(0f, Math.min(1f, (float) pos / dur));
                }
                int pbX = textStartX;
                int pbY = bodyHeight - 6;
                // The line follows the title width but is at least 80 px and never wider than the
                // content area.
                int pbW = Math.min(contentWidth, Math.max(80, font.width(titleStr)));
                int pbH = 1;
                // Background line
                g.fill(pbX, pbY, pbX + pbW, pbY + pbH, 0x30FFFFFF);
                // Example: width 200 at progress 0.25 fills 50 px over the faint background line.
                int progW = (int) (pbW * progress);
                if (progW > 0) {
                    g.fill(pbX, pbY, pbX + progW, pbY + pbH, accentColor);
                }
            }

            // Pops here because this branch returns before the expanded layout's pop.
            g.pose().popMatrix();
            return;
        }

        // STANDARD EXPANDED RENDER STRUCTURE
        if ("BORDERED".equals(modeUpper)) {
            // The panel color is the combined alpha byte OR a fixed dark RGB, so fades dim the
            // background with the rest.
            g.fill(0, 0, bodyWidth, bodyHeight, alphaByte | 0x1E222D);
            g.fill(0, 0, 2, bodyHeight, accentColor); // Left side modern accent stripe
            if (config.showShadow) {
                g.fill(2, 0, bodyWidth, 1, 0x30FFFFFF); // top highlight bevel
                g.fill(bodyWidth - 1, 0, bodyWidth, bodyHeight, 0x40000000); // right border shadow
                g.fill(0, bodyHeight - 1, bodyWidth, bodyHeight, 0x40000000); // bottom border shadow
            }

            // Seamless track change flare gleam
            long diff = now - trackChangeFlashTime;
            // Flash fades linearly over 600 ms. At 300 ms it is 0.5, an alpha of 40, on 2 px
            // accent strips at the top and bottom.
            if (diff < 600) {
                float flash = Math.max(0.0f, 1.0f - (diff / 600.0f));
                int flashAlpha = (int)(flash * 80) << 24;
                g.fill(0, 0, bodyWidth, 2, flashAlpha | (accentColor & 0xFFFFFF));
                g.fill(0, bodyHeight - 2, bodyWidth, bodyHeight, flashAlpha | (accentColor & 0xFFFFFF));
            }
        }

        float pulseScale = 0.0f;
        if (config.beatPulseEffect && info.isPlaying()) {
            // sin(now/240·π) has a 480 ms period. Only its positive half enlarges the cover, by up
            // to 5%, so 34 becomes at most 35 after truncation.
            double timeSin = Math.sin((now / 240.0) * Math.PI);
            if (timeSin > 0) {
                pulseScale = (float) timeSin * 0.05f; // up to 5% cover size pulse
            }
        }

        int coverSize = (int) (34.0f * (1.0f + pulseScale));
        int coverX = "BORDERLESS".equals(modeUpper) ? 2 : 6;
        // Centers the cover vertically: (46 − 34) / 2 = 6.
        int coverY = (bodyHeight - coverSize) / 2;
        int textStartX = "BORDERLESS".equals(modeUpper) ? 4 : 8;

        if (config.showAlbumArt) {
            // Depends on the pulsing cover size, so the text shifts by a pixel during a pulse.
            // Non-borderless: 6 + 34 + 8 = 48.
            textStartX = coverX + coverSize + 8;
            if (!"BORDERLESS".equals(modeUpper)) {
                g.fill(coverX - 1, coverY - 1, coverX + coverSize + 1, coverY + coverSize + 1, 0xFF141720);
            }

            Identifier coverTex = TextureHelper.getCoverArtTexture(info.getAlbumArtBytes(), info.getAlbumArtUrl());
            if (coverTex != null) {
                try {
                    g.blit(coverTex, coverX, coverY, coverX + coverSize, coverY + coverSize, 0.0f, 1.0f, 0.0f, 1.0f);
                } catch (Exception ignored) {}
            } else {
                g.fill(coverX, coverY, coverX + coverSize, coverY + coverSize, 0xFF181C26);
                g.centeredText(font, "§a♫", coverX + (coverSize / 2), coverY + 12, accentColor);
            }
        }

        int contentWidth = bodyWidth - textStartX - 6; // leave 6px right side padding

        // Titles + Marquee
        String rawTitle = info.getTitle().trim();
        int padding = 4;
        int maxTitleW = contentWidth - padding;
        String displayTitle = rawTitle;
        boolean drawShadow = "BORDERLESS".equals(modeUpper);

        // Scrolls only when enabled and the plain title is wider than the slot; otherwise long
        // titles are truncated with "..".
        boolean useMarquee = config.scrollingMarquee && font.width(rawTitle) > maxTitleW;
        if (useMarquee) {
            // A new title restarts the timer, showing its start for 1500 ms before scrolling.
            if (!rawTitle.equals(lastMarqueeText)) {
                lastMarqueeText = rawTitle;
                lastMarqueeTime = now;
            }
            long elapsed = now - lastMarqueeTime;
            int waitMs = 1500;
            if (elapsed > waitMs) {
                int scrollSpeedMs = 220;
                int gap = 4;
                int totalLen = rawTitle.length() + gap;
                // Advances one character per 220 ms and wraps every length + 4 steps, matching the
                // four-space gap in `loopBase`. Example: 20 characters at 2200 ms past the hold
                // gives position 10. The maximum of 23 is always below `loopBase`'s 44 characters.
                int marqueePos = (int) (((elapsed - waitMs) / scrollSpeedMs) % totalLen);
                String loopBase = rawTitle + "    " + rawTitle;
                if (marqueePos < loopBase.length()) {
                    displayTitle = font.plainSubstrByWidth(loopBase.substring(marqueePos), maxTitleW);
                }
            } else {
                displayTitle = font.plainSubstrByWidth(rawTitle, maxTitleW);
            }
        } else {
            if (font.width(displayTitle) > maxTitleW) {
                displayTitle = font.plainSubstrByWidth(displayTitle, maxTitleW - 6) + "..";
            }
        }

        // Text shadow is drawn only in BORDERLESS, where there is no background panel behind the
        // text.
        g.text(font, "§f§l" + displayTitle, textStartX, 6, 0xFFFFFFFF, drawShadow);

        // Artist + Equalizer coordinates
        int artistY = 18;
        if (config.showEqualizer) {
            int eqX = textStartX;
            // Four bars mix a sine with a slower cosine (0.7× frequency), giving heights from 3 to
            // about 10 px that grow upward to y 25.
            for (int bi = 0; bi < 4; bi++) {
                int barH = 3;
                if (info.isPlaying()) {
                    long timePhase = (now + bi * 137);
                    double sineVal = Math.sin(timePhase / (420.0 + bi * 180.0) * 2.0 * Math.PI);
                    double cosineVal = Math.cos(timePhase / (420.0 + bi * 180.0) * 2.0 * Math.PI * 0.7);
                    barH = 3 + (int) (Math.abs(sineVal) * 5.0 + Math.abs(cosineVal) * 2.0);
                }
                int bx = eqX + bi * 3;
                g.fill(bx, artistY + (7 - barH), bx + 2, artistY + 7, accentColor);
            }
        }

        if (config.showArtist) {
            // Shifts the artist 16 px past the four 3 px-spaced equalizer bars.
            int artistPadding = config.showEqualizer ? 16 : 0;
            String rawArtist = info.getArtist().trim();
            int maxArtW = contentWidth - 65 - artistPadding; // reserve right side for timer
            String dispArtist = rawArtist;
            // An empty artist skips measuring and truncation.
            if (!dispArtist.isEmpty() && font.width(dispArtist) > maxArtW) {
                dispArtist = font.plainSubstrByWidth(dispArtist, maxArtW - 4) + "..";
            }
            g.text(font, "§7" + dispArtist, textStartX + artistPadding, artistY, 0xFFA0AAB8, drawShadow);
        }

        // Lightweight Timer
        if (config.showTime) {
            long pos = info.getCurrentEstimatedPositionMs(config.timeOffsetMs);
            long dur = info.getDurationMs();
            String timeLabel = formatTime(pos) + " / " + formatTime(dur);
            int tw = font.width(timeLabel);
            // Right-aligned 6 px from the panel edge, matching the right padding in
            // `contentWidth`.
            g.text(font, "§8" + timeLabel, bodyWidth - tw - 6, artistY, 0xFF7F8C8D, drawShadow);
        }

        // Full sleek progress line
        if (config.showProgressBar) {
            long pos = info.getCurrentEstimatedPositionMs(config.timeOffsetMs);
            long dur = info.getDurationMs();
            float progress = 0f;
            if (dur > 0) {
                progress = Math.max(0f, Math.min(1f, (float) pos / dur));
            }
            int pbX = textStartX;
            int pbY = 34;
            int pbW = bodyWidth - textStartX - 6;
            int pbH = 2;

            if (!"BORDERLESS".equals(modeUpper)) {
                g.fill(pbX, pbY, pbX + pbW, pbY + pbH, 0xFF2C3240); // track background
            } else {
                g.fill(pbX, pbY, pbX + pbW, pbY + pbH, 0x40FFFFFF);
            }

            int progW = (int) (pbW * progress);
            if (progW > 0) {
                g.fill(pbX, pbY, pbX + progW, pbY + pbH, accentColor);
            }
        }

        g.pose().popMatrix();
    }

    /**
     * "ALBUM", or a null setting, uses the mood color derived from art or text with alpha forced
     * opaque. Named colors map to fixed constants. Unknown names, and ALBUM with a null track,
     * fall through to the default constant.
     */
    public static int resolveAccentColor(LyricsConfig config, TrackInfo info) {
        String accent = config.accentColor != null ? config.accentColor.toUpperCase() : "ALBUM";
        if ("ALBUM".equals(accent) && info != null) {
            int moodRgb = TextureHelper.getMoodColorForTrack(info.getAlbumArtBytes(), info.getTitle(), info.getArtist());
            return 0xFF000000 | (moodRgb & 0x00FFFFFF);
        }
        return switch (accent) {
            case "WHITE" -> 0xFFFFFFFF;
            case "CYAN" -> 0xFF00E5FF;
            case "PURPLE" -> 0xFFD500F9;
            case "RED" -> 0xFFFF1744;
            case "GOLD" -> 0xFFFFB300;
            default -> 0xFF2ECC71;
        };
    }

    private static String formatTime(long ms) {
        // Negative positions clamp to 0. Minutes do not wrap at an hour: 125000 ms gives "2:05"
        // and 3723000 ms gives "62:03".
        long totalSeconds = Math.max(0L, ms / 1000L);
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return minutes + (seconds < 10L ? ":0" : ":") + seconds;
    }
}
