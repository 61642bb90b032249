/*
 * Draws the lyrics panel each frame from the current TrackInfo, LyricsConfig and LyricsManager. It
 * returns early when the HUD is off, the track is invalid, playback is paused under auto-hide, a
 * screen is open under auto-hide, or 3D mode is on. While lyrics load it shows a pulsing search
 * message, and after a failed fetch a dim notice. Otherwise it picks the active text at the
 * estimated position plus a few upcoming lines. Static fields carry state between frames: the last
 * active text and its change time drive a 200 ms fade-in, a track-key change resets that fade
 * state, and the combat alpha eases toward its target.
 */
package com.zaltalor.render;

import com.zaltalor.ZaltaLorMod;
import com.zaltalor.config.LyricsConfig;
import com.zaltalor.lyrics.LyricLine;
import com.zaltalor.lyrics.LyricsManager;
import com.zaltalor.media.TrackInfo;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Renders synchronized lyrics lines within the HUD.
 */
public class LyricsHudRenderer {
    private static String lastActiveLineText = "";
    private static long lineChangeTime = 0;
    private static float transitionProgress = 1.0f;
    private static String lastRenderedTrackKey = "";
    /**
     * Moves 8% of the remaining way to its target on each call, so how fast it fades depends on
     * the frame rate rather than on elapsed time.
     */
    private static float lyricsCombatAlpha = 1.0f;

    public static void render(GuiGraphicsExtractor graphics, TrackInfo track, LyricsConfig config, float tickDelta) {
        if (!config.showLyricsHud || track == null || !track.isValidTrack()) return;
        if (config.autoHide && !track.isPlaying()) return;
        Minecraft mc = Minecraft.getInstance();
        if (config.autoHideInScreens && mc.gui != null && mc.gui.screen() != null) return;

        Font textRenderer = mc.font;
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();

        // The estimate is taken before the 3D check, so TrackInfo's key tracking and seek reset
        // still run when nothing is drawn here.
        long estTimeMs = track.getCurrentEstimatedPositionMs(config.timeOffsetMs);
        long nowTime = System.currentTimeMillis();

        if (config.renderIn3D) {
            // Nothing is drawn on the HUD in 3D mode.
            return;
        }

        LyricsManager manager = LyricsManager.getInstance();
        if (manager.isLoading() && config.showLyricsLoading) {
            float widgetScale = config.playerWidgetScale > 0.4f ? config.playerWidgetScale : 1.0f;
            int rx = config.hudMargin;
            // Places the message below the player widget, at the margin plus the scaled widget
            // height plus 4; a scale of 0.4 or less falls back to 1.0.
            int ry = config.hudMargin + (int) (PlayerWidgetRenderer.BASE_WIDGET_HEIGHT * widgetScale) + 4;

            if (config.playerWidgetPosition == LyricsConfig.WidgetPosition.CUSTOM) {
                rx = config.lyricsCustomX;
                ry = config.lyricsCustomY;
            }

            // Dividing the time by 400 gives a period of about 2.5 s, and the alpha swings between
            // 150 and 255; for example, a sine of 0 gives pulse 0.5 and alpha 202.
            float pulse = (float) (0.5 + 0.5 * Math.sin(nowTime / 400.0));
            int alpha = 150 + (int) (105 * pulse);
            int color = (alpha << 24) | 0x94a3b8;
            graphics.text(textRenderer, "§7♫ Searching lyrics...", rx, ry, color, true);
            return;
        }

        if (!manager.hasLyrics()) {
            if (manager.isFetchFailed()) {
                float widgetScale = config.playerWidgetScale > 0.4f ? config.playerWidgetScale : 1.0f;
                int rx = config.hudMargin;
                int ry = config.hudMargin + (int) (PlayerWidgetRenderer.BASE_WIDGET_HEIGHT * widgetScale) + 4;

                if (config.playerWidgetPosition == LyricsConfig.WidgetPosition.CUSTOM) {
                    rx = config.lyricsCustomX;
                    ry = config.lyricsCustomY;
                }

                graphics.text(textRenderer, "§8No synced lyrics found", rx, ry, 0x80657080, true);
            }
            return;
        }

        String trackKey = track.getTrackKey();
        if (!trackKey.equals(lastRenderedTrackKey)) {
            lastRenderedTrackKey = trackKey;
            lastActiveLineText = "";
            transitionProgress = 1.0f;
        }

        LyricLine currentLine = manager.getCurrentLine(estTimeMs);
        LyricLine nextLine = manager.getNextLine(estTimeMs);

        String displayActiveText;
        long gapMsSinceStart = 0;
        long gapMsToNext = 0;

        // No current line, or a blank one, means an intro or a gap before the next line; if there
        // is no next line either, nothing is drawn.
        if (currentLine == null || currentLine.text().isBlank()) {
            if (nextLine == null) return;
            gapMsToNext = nextLine.timestampMs() - estTimeMs;

            // Seconds are floored by integer division and raised to at least 1, and the countdown
            // appears only above 2 s: 4500 ms ahead shows "Intro 4s", while 2900 ms gives 2 and
            // shows the plain note.
            long gapSecs = Math.max(1, gapMsToNext / 1000);
            if (config.showInstrumentalCountdown && gapSecs > 2) {
                displayActiveText = "♫ (Intro " + gapSecs + "s)";
            } else {
                displayActiveText = "♫ ...";
            }
        } else {
            gapMsSinceStart = estTimeMs - currentLine.timestampMs();
            if (nextLine != null) {
                gapMsToNext = nextLine.timestampMs() - estTimeMs;
                // A line that started more than 6 s ago, with the next one over 3 s away, is shown
                // as an instrumental break instead of as the old lyric.
                if (gapMsSinceStart > 6000 && gapMsToNext > 3000) {
                    long gapSecs = Math.max(1, gapMsToNext / 1000);
                    if (config.showInstrumentalCountdown) {
                        displayActiveText = "♫ (Break " + gapSecs + "s)";
                    } else {
                        displayActiveText = "♫ ...";
                    }
                } else {
                    displayActiveText = currentLine.text().trim();
                }
            } else {
                displayActiveText = currentLine.text().trim();
            }
        }

        boolean isCompactMode = "COMPACT".equals(config.hudStyle != null ? config.hudStyle.toUpperCase() : "") || config.compactMode;
        // This is the line budget including the active line: compact mode allows at most 2,
        // otherwise the setting is clamped to 2..6, so lyricsLineCount 8 gives 6 and requests 5
        // upcoming lines.
        int upcomingMax = isCompactMode ? Math.min(2, config.lyricsLineCount) : Math.max(2, Math.min(6, config.lyricsLineCount));
        int upcomingCount = upcomingMax - 1;

        List<LyricLine> upcoming = manager.getUpcomingLines(estTimeMs, upcomingCount);
        // The manager can return fewer lines near the end of the lyrics, so drawing uses the
        // smaller count.
        int fetchedUpcoming = Math.min(upcoming.size(), upcomingCount);

        int drawnLines = 1 + fetchedUpcoming;

        float widgetScale = config.playerWidgetScale > 0.4f ? config.playerWidgetScale : 1.0f;
        float textScale = config.lyricsFontScale > 0.4f ? config.lyricsFontScale : 1.0f;

        int baseWidth = 250;
        int coverSize = (int) ((isCompactMode ? 18 : PlayerWidgetRenderer.BASE_WIDGET_HEIGHT) * widgetScale);

        int lineSpacing;
        if (isCompactMode) {
            lineSpacing = 10;
        } else {
            String spacing = config.lyricsSpacing != null ? config.lyricsSpacing : "NORMAL";
            switch (spacing) {
                case "TIGHT" -> lineSpacing = 11;
                case "RELAXED" -> lineSpacing = 16;
                default -> lineSpacing = 13;
            }
        }

        // The height is in unscaled units: for example, 3 lines at NORMAL spacing give 3*13+4 =
        // 43; the scaled size is used only to place the panel against the screen edges.
        int panelHeight = drawnLines * lineSpacing + 4;
        int scaledWidth = (int) (baseWidth * widgetScale * textScale);
        int scaledHeight = (int) (panelHeight * widgetScale * textScale);

        int drawX = config.hudMargin;
        int drawY = config.hudMargin + coverSize + 2;

        LyricsConfig.WidgetPosition pos = config.playerWidgetPosition != null ? config.playerWidgetPosition : LyricsConfig.WidgetPosition.TOP_LEFT;
        switch (pos) {
            case TOP_LEFT -> { drawX = config.hudMargin; drawY = config.hudMargin + coverSize + 2; }
            // Right and bottom anchors subtract the scaled panel size so that its far edge sits at
            // the margin; the top anchors leave coverSize plus 2 above for the player widget.
            case TOP_RIGHT -> { drawX = screenW - scaledWidth - config.hudMargin; drawY = config.hudMargin + coverSize + 2; }
            case BOTTOM_LEFT -> { drawX = config.hudMargin; drawY = screenH - coverSize - config.hudMargin - scaledHeight - 2; }
            case BOTTOM_RIGHT -> { drawX = screenW - scaledWidth - config.hudMargin; drawY = screenH - coverSize - config.hudMargin - scaledHeight - 2; }
            case CENTER -> { drawX = (screenW - scaledWidth) / 2; drawY = (screenH - coverSize) / 2 + coverSize + 2; }
            case CUSTOM -> { drawX = config.lyricsCustomX; drawY = config.lyricsCustomY; }
        }

        int accentColor = PlayerWidgetRenderer.resolveAccentColor(config, track);
        int lyricColor = resolveActiveLyricColor(config, track);

        float targetLyricsAlpha = 1.0f;
        if (config.smartCombatFade && mc.player != null) {
            // Combat means health of 6 or less or an active hurt animation; while it lasts, the
            // lyrics ease toward combatFadeAlpha.
            boolean inCombat = mc.player.getHealth() <= 6.0f || mc.player.hurtTime > 0;
            if (inCombat) targetLyricsAlpha = config.combatFadeAlpha;
        }
        lyricsCombatAlpha += (targetLyricsAlpha - lyricsCombatAlpha) * 0.08f;
        // Multiplies the widget, combat, idle and visibility factors and clamps the result to
        // 0.05..1, so the panel never fully vanishes; for example, 0.8 * 0.5 * 1 * 1 gives 0.4,
        // which is an alpha of 102.
        float combinedAlpha = Math.max(0.05f, Math.min(1.0f, config.playerWidgetAlpha * lyricsCombatAlpha * ZaltaLorMod.idleDimFactor * ZaltaLorMod.visibilityFade));
        int totalAlpha = (int) (combinedAlpha * 255.0f);

        // A change of active text restarts the fade, which reaches 1 after 200 ms; 100 ms after
        // the change, the progress is 0.5.
        if (!displayActiveText.equals(lastActiveLineText)) {
            lastActiveLineText = displayActiveText;
            lineChangeTime = nowTime;
            transitionProgress = 0.0f;
        }

        if (transitionProgress < 1.0f) {
            long elapsed = nowTime - lineChangeTime;
            transitionProgress = Math.min(1.0f, elapsed / 200.0f);
        }

        // Everything below is drawn in unscaled panel coordinates, and the matching popMatrix is
        // at the end of the method.
        graphics.pose().pushMatrix();
        graphics.pose().translate(drawX, drawY);
        graphics.pose().scale(widgetScale * textScale, widgetScale * textScale);

        // A null style counts as borderless, and compact mode always draws text only.
        boolean textOnly = "BORDERLESS".equals(config.hudStyle != null ? config.hudStyle.toUpperCase() : "BORDERLESS") || isCompactMode;
        boolean shadowEnabled = config.lyricsDropShadow;

        if ("BORDERED".equals(config.hudStyle != null ? config.hudStyle.toUpperCase() : "")) {
            graphics.fill(0, 0, baseWidth, panelHeight, (totalAlpha << 24) | 0x1e222d);
            graphics.fill(0, 0, 2, panelHeight, accentColor);
            if (config.showShadow) {
                int bc = 0x30ffffff; graphics.fill(2, 0, baseWidth, 1, bc); graphics.fill(baseWidth-1,0,baseWidth,panelHeight,0x40000000); graphics.fill(0,panelHeight-1,baseWidth,panelHeight,0x40000000);
            }
            long durMs = track.getDurationMs();
            // The lyric colour overdraws the 2-px accent strip from the top in proportion to song
            // progress, so halfway through the song it covers half the panel height.
            if (durMs > 0) { float dp = Math.max(0, Math.min(1, (float)estTimeMs/durMs)); graphics.fill(0,0,2,(int)(panelHeight*dp),lyricColor); }
            Identifier coverArt = TextureHelper.getCoverArtTexture(track.getAlbumArtBytes(),track.getAlbumArtUrl());
            // Errors from drawing the cover art are ignored, so they do not stop the rest of the
            // panel from drawing.
            if (coverArt != null) { try{graphics.blit(coverArt,baseWidth-14,2,baseWidth-2,14,0f,1f,0f,1f);}catch(Exception ignored){} }
            if (LyricsManager.getInstance().isCached()) graphics.text(textRenderer,"§a●",baseWidth-8,panelHeight-10,0xff55ff55,false);
        }

        int contentX = textOnly ? 0 : 8;
        int textWidth = baseWidth - contentX - (textOnly ? 8 : 18);
        int lyricsY = textOnly ? 0 : 4;

        if (config.activeLineHighlight && !textOnly) {
            int alphaGlow = (int)(transitionProgress*30f);
            int glowColor = (alphaGlow<<24)|(lyricColor&0x00ffffff);
            graphics.fill(contentX-2,lyricsY-1,contentX+textWidth+2,lyricsY+lineSpacing-2,glowColor);
        }

        String displayTextStr = config.lyricsUppercase ? displayActiveText.toUpperCase() : displayActiveText;
        // Text wider than the column is cut to 6 px less than the column width, and ".." is
        // appended in the freed space.
        if (textRenderer.width(displayTextStr) > textWidth) {
             displayTextStr = textRenderer.plainSubstrByWidth(displayTextStr, textWidth - 6) + "..";
        }

        // With smooth transitions, the active line's alpha rises from 190 to 255 over the fade.
        // Text-only mode has no panel to fade, so the combined alpha scales the text itself.
        float textAlpha = textOnly ? combinedAlpha : 1.0f;
        int displayAlpha = (int)((config.smoothLyricTransition ? 190f + 65f * transitionProgress : 255f) * textAlpha);
        int fullActiveColor = (displayAlpha<<24)|(lyricColor&0x00ffffff);
        // Minecraft formatting codes add bold and italic to the active line; upcoming lines get
        // only italic.
        String styleCodes = (config.boldActiveLyric ? "§l" : "") + (config.italicLyrics ? "§o" : "");

        graphics.text(textRenderer, styleCodes + displayTextStr, contentX, lyricsY, fullActiveColor, shadowEnabled || textOnly);

        int currentLY = lyricsY + lineSpacing;
        for (int i = 0; i < fetchedUpcoming; i++) {
            LyricLine upLine = upcoming.get(i);
            String lyricTxt = upLine.text().trim();
            String displayUpText = config.lyricsUppercase ? lyricTxt.toUpperCase() : lyricTxt;

            if (textRenderer.width(displayUpText) > textWidth) {
                displayUpText = textRenderer.plainSubstrByWidth(displayUpText, textWidth - 6) + "..";
            }

            int upColor;
            // Upcoming lines get dimmer with distance: one grey for the first, a darker one for
            // the second, and the darkest for the rest; the next line replaces only the alpha
            // byte.
            switch (i) {
                case 0 -> upColor = 0xffa0aab8;
                case 1 -> upColor = 0xff8590a0;
                default -> upColor = 0xff657080;
            }
            upColor = (int)(255 * textAlpha) << 24 | (upColor & 0x00ffffff);

            graphics.text(textRenderer, (config.italicLyrics?"§o":"") + displayUpText, contentX, currentLY, upColor, shadowEnabled || textOnly);
            currentLY += lineSpacing;
        }

        graphics.pose().popMatrix();
    }

    /**
     * A null or unknown colour name gives green; matchAlbumColor, or the name ALBUM, uses the
     * player widget's accent colour instead.
     */
    public static int resolveActiveLyricColor(LyricsConfig config, TrackInfo track) {
        if (config.matchAlbumColor) return PlayerWidgetRenderer.resolveAccentColor(config, track);
        String colorName = config.activeLyricColor != null ? config.activeLyricColor.toUpperCase() : "GREEN";
        switch (colorName) {
            case "WHITE" -> { return 0xffffffff; }
            case "CYAN" -> { return 0xff00e5ff; }
            case "GOLD" -> { return 0xffffb300; }
            case "RED" -> { return 0xffff1744; }
            case "PURPLE" -> { return 0xffd500f9; }
            case "YELLOW" -> { return 0xffffff55; }
            case "BLUE" -> { return 0xff5588ff; }
            case "ALBUM" -> { return PlayerWidgetRenderer.resolveAccentColor(config, track); }
            default -> { return 0xff55ff55; }
        }
    }
}
