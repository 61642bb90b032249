/*
 * Draws a timed now-playing card near the top of the GUI. trigger stores a track and the current
 * time in shared static fields. render is called each frame; it reads those fields, slides the
 * card in and out, and drops the track once its configured lifetime has passed. Later fills draw
 * over earlier ones, so the order is background, accent stripe, bezel lines, cover art or
 * placeholder, title and artist, then three animated bars.
 */
package com.zaltalor.render;

import com.zaltalor.config.LyricsConfig;
import com.zaltalor.media.TrackInfo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public class ToastNotificationRenderer {

    /**
     * Shared by trigger and render; null means nothing is drawn, and render sets it back to null
     * on expiry.
     */
    private static TrackInfo currentTrack = null;
    private static long triggerTime = 0;

    public static void trigger(TrackInfo track) {
        // A null or invalid track leaves any card already showing as it is; a valid one replaces
        // it and restarts the timer.
        if (track == null || !track.isValidTrack()) return;
        currentTrack = track;
        triggerTime = System.currentTimeMillis();
    }

    public static void render(GuiGraphicsExtractor graphics, float delta) {
        LyricsConfig config = LyricsConfig.getInstance();
        if (!config.showNowPlayingToast) return;
        if (currentTrack == null) return;

        // Toast lifetime presets (short/normal/long) from config
        long lifeTime;
        // A null setting counts as NORMAL, upper-casing lets any letter case match, and unknown
        // values fall through to the 4000 ms default.
        switch (config.toastDuration != null ? config.toastDuration.toUpperCase() : "NORMAL") {
            case "SHORT": lifeTime = 2500L; break;
            case "LONG": lifeTime = 6500L; break;
            case "NORMAL":
            default: lifeTime = 4000L; break;
        }
        long slideDuration = 350L;
        // Slide-out starts this many ms before the end, e.g. 4000 - 350 = 3650 for NORMAL.
        long slideOutStart = lifeTime - slideDuration;

        long now = System.currentTimeMillis();
        long elapsed = now - triggerTime;

        // Expiry is only detected here, so a track stays set while the toast option is off and
        // render returns early.
        if (elapsed >= lifeTime) {
            currentTrack = null;
            return;
        }

        Minecraft client = Minecraft.getInstance();
        Font font = client.font;
        int screenWidth = client.getWindow().getGuiScaledWidth();

        // Toast sizing & layout coordinates
        int toastWidth = 168;
        int toastHeight = 28;
        int margin = 10;

        // Top right by default
        int toastX = screenWidth - toastWidth - margin;
        
        // If player widget is on top right, position the notification on top left to prevent overlap
        if (config.playerWidgetPosition == LyricsConfig.WidgetPosition.TOP_RIGHT) {
            toastX = margin;
        }
        
        int restingTop = margin;
        // Six pixels beyond the card height above the screen edge, so the card starts fully
        // hidden: -28 - 6 = -34.
        int hiddenTop = -toastHeight - 6;

        // Cubic ease-out when sliding in, cubic ease-in when sliding out
        int currentTop;
        if (elapsed < slideDuration) {
            float t = (float)elapsed / slideDuration;
            float easeOutCubic = 1.0f - (1.0f - t) * (1.0f - t) * (1.0f - t);
            // Example: at 175 ms, t = 0.5, ease = 0.875, top = -34 + 44 * 0.875 = 4.5, cast to 4.
            currentTop = (int)(hiddenTop + (restingTop - hiddenTop) * easeOutCubic);
        } else if (elapsed > slideOutStart) {
            // The denominator equals slideDuration, so t runs from 0 to 1 over the final 350 ms.
            float t = (float)(elapsed - slideOutStart) / (lifeTime - slideOutStart);
            float easeInCubic = t * t * t;
            currentTop = (int)(restingTop + (hiddenTop - restingTop) * easeInCubic);
        } else {
            currentTop = restingTop;
        }

        // Accent color selection (default or config bias)
        int accentRgb = PlayerWidgetRenderer.resolveAccentColor(config, currentTrack) & 0xFFFFFF;
        // Masking to RGB and then setting alpha to 0xFF makes the stripe opaque whatever alpha
        // bits the resolver returns.
        int accentFull = 0xFF000000 | accentRgb;
        int bgColor = 0xF010141D;
        int bezelTop = 0x30FFFFFF;
        int bezelBottom = 0x20FFFFFF;
        int bezelRight = 0x25FFFFFF;

        // Background box
        graphics.fill(toastX, currentTop, toastX + toastWidth, currentTop + toastHeight, bgColor);

        // Vertical accent stripe on the left
        graphics.fill(toastX, currentTop, toastX + 2, currentTop + toastHeight, accentFull);

        // Subtle bezel edges
        graphics.fill(toastX + 2, currentTop, toastX + toastWidth, currentTop + 1, bezelTop);
        graphics.fill(toastX + 2, currentTop + toastHeight - 1, toastX + toastWidth, currentTop + toastHeight, bezelBottom);
        graphics.fill(toastX + toastWidth - 1, currentTop, toastX + toastWidth, currentTop + toastHeight, bezelRight);

        // Album art, or a placeholder if unavailable
        int artSize = 20;
        int artX = toastX + 5;
        int artY = currentTop + 4;

        Identifier tex = TextureHelper.getCoverArtTexture(currentTrack.getAlbumArtBytes(), currentTrack.getAlbumArtUrl());
        if (tex != null) {
            try {
                // If drawing the texture throws, the placeholder is drawn in its place.
                graphics.blit(tex, artX, artY, artX + artSize, artY + artSize, 0f, 1f, 0f, 1f);
            } catch (Exception e) {
                renderDefaultArt(graphics, font, artX, artY, artSize, accentRgb);
            }
        } else {
            renderDefaultArt(graphics, font, artX, artY, artSize, accentRgb);
        }

        // Title and artist text, truncated to fit
        int textX = artX + artSize + 6;
        // With the sizes above this is 168 - 20 - 30 = 118 px, which keeps the text clear of the
        // bars that start 14 px from the right edge.
        int maxTextW = toastWidth - artSize - 30; // leave space for small moving visualizer

        String title = currentTrack.getTitle();
        if (font.width(title) > maxTextW) {
            // Cutting to 4 px under the limit leaves room for the appended two dots.
            title = font.plainSubstrByWidth(title, maxTextW - 4) + "..";
        }
        graphics.text(font, title, textX, currentTop + 4, 0xFFFFFFFF, true); // white title

        String artist = currentTrack.getArtist();
        if (font.width(artist) > maxTextW) {
            artist = font.plainSubstrByWidth(artist, maxTextW - 4) + "..";
        }
        graphics.text(font, artist, textX, currentTop + 15, 0xFF8B949E, false); // soft gray

        // Small animated visualizer bars on the right edge
        int eqX = toastX + toastWidth - 14;
        int eqY = currentTop + 10;
        long time = System.currentTimeMillis();
        int barColor = 0xFF000000 | accentRgb;

        for (int i = 0; i < 3; i++) {
            // Heights run from 2 to 8 px, and each bar's phase is shifted 1.2 radians from the
            // previous one. Bars share a bottom at eqY + 8, so they grow upward.
            double h = 2.0 + Math.abs(Math.sin(time / 150.0 + i * 1.2)) * 6.0;
            int hVal = (int)h;
            graphics.fill(eqX + i * 3, eqY + (8 - hVal), eqX + i * 3 + 2, eqY + 8, barColor);
        }
    }

    /**
     * Fallback art: a translucent dark square with a note glyph in the opaque accent colour,
     * shifted up 4 px to sit near the centre.
     */
    private static void renderDefaultArt(GuiGraphicsExtractor graphics, Font font, int x, int y, int size, int rgb) {
        graphics.fill(x, y, x + size, y + size, 0x80182030);
        graphics.centeredText(font, "♫", x + size / 2, y + size / 2 - 4, 0xFF000000 | rgb);
    }
}
