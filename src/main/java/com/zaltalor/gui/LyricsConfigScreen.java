/*
 * A three-tab settings screen that draws the panel fresh each frame from the current window size,
 * and edits the shared LyricsConfig singleton in place. The same panel, tab, footer and row
 * geometry is worked out twice, once in extractRenderState for drawing and once in mouseClicked
 * for hit testing, so any change to one must be mirrored in the other. A row is addressed by a
 * (tab, index) pair that must mean the same setting in rowCount, drawRow's per-tab methods,
 * clickRow and both tooltip lookups. Row clicks only change memory; the config is saved by Reset,
 * or by Done, Escape and onClose, which all go through done().
 */
package com.zaltalor.gui;

import com.zaltalor.config.LyricsConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Owns no widgets of its own. Every control is painted with fills and text, and clicks are
 * resolved by coordinates.
 */
public class LyricsConfigScreen extends Screen {

    /**
     * tab is static, so the chosen tab survives closing and reopening the screen. Its value
     * indexes TABS (0 Display, 1 Lyrics, 2 Extras) and picks the branch in every per-tab switch.
     */
    private final Screen parent; private final LyricsConfig config; private static int tab = 0; private static final String[] TABS = { "Display", "Lyrics", "Extras" };

    /**
     * scrollY is the pixel offset of the row list. maxScroll is only updated during rendering, so
     * it stays 0 until the first frame, and scrolling then falls through to the base class.
     */
    private int scrollY = 0; private int maxScroll = 0;

    /**
     * Keeps the screen to return to in done(), and holds the config singleton so every edit lands
     * on the shared instance.
     */
    public LyricsConfigScreen(Screen parent) {
        super(Component.literal("ZaltaLor Settings")); this.parent = parent; this.config = LyricsConfig.getInstance();
    }

    /**
     * Only the scroll offset is reset here; the static tab keeps its last value.
     */
    @Override protected void init() { scrollY = 0; }

    /**
     * Draws one frame in this order: backdrop, panel, header, tabs, scrolled rows, scrollbar,
     * footer buttons, then the tooltip. The tooltip is drawn last so it overlays everything else.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
        int w = width, h = height, bg = 0x88090D14;
        g.fill(0, 0, w, h, bg); g.fill(0, 0, w, 24, 0x30000000); g.fill(0, h - 28, w, h, 0x40000000);
        // The panel is at most 326 by 270 and shrinks to leave a margin on small windows. For
        // example, a 300-wide window gives pw = 280 and px = 10.
        Font fr = font; int pw = Math.min(326, w - 20), ph = Math.min(270, h - 24), px = (w - pw) / 2, py = (h - ph) / 2;
        g.fill(px - 1, py - 1, px + pw + 1, py + ph + 1, 0x38FFFFFF); g.fill(px, py, px + pw, py + ph, 0xEE161B22);
        // The 34-pixel header band also fixes where the content starts (header + 4), and
        // mouseClicked repeats that value as 34 + 4.
        int header = 34; g.fill(px, py, px + pw, py + header, 0x40000000); g.fill(px, py + header, px + pw, py + header + 1, 0x2530363D);
        g.text(fr, "§a♫ §fZaltaLor", px + 10, py + 13, -1, false);
        int bx = px + 86, by = py + 12; g.fill(bx, by, bx + 28, by + 10, 0x25FFFFFF); g.text(fr, "v3.0.0", bx + 2, by + 1, 0xFF8B949E, false);

        // The tabs are right-aligned, each 46 wide with a 4-pixel gap. With px = 0 and pw = 326,
        // ts = 326 - 150 - 8 = 168, which places the tabs at 168, 218 and 268.
        int nt = TABS.length, tw = 46, ts = px + pw - nt * (tw + 4) - 8, ty = py + 9;
        for (int i = 0; i < nt; i++) {
            // Hover uses half-open bounds, the same test mouseClicked uses to switch tabs.
            int tx = ts + i * (tw + 4); boolean sel = tab == i, ho = mx >= tx && mx < tx + tw && my >= ty && my < ty + 16;
            if (sel) { g.fill(tx, ty, tx + tw, ty + 16, 0x35FFFFFF); g.fill(tx + 2, ty + 15, tx + tw - 2, ty + 16, 0xFF22C55E); }
            else if (ho) { g.fill(tx, ty, tx + tw, ty + 16, 0x18FFFFFF); }
            int tc = sel ? 0xFFFFFFFF : ho ? 0xFFC9D1D9 : 0xFF8B949E; g.centeredText(fr, TABS[i], tx + tw / 2, ty + 4, tc);
        }
        // The content band runs from py + 38 to 30 above the panel bottom, and each row is 19
        // pixels. With ph = 270 the band is 202 high; the Display tab's 13 rows need 247, giving
        // maxScroll = 45.
        int cy = py + header + 4, cb = py + ph - 30, ch = cb - cy, row = 19, rows = rowCount(tab), ch2 = rows * row;
        // Clamping here keeps the offset valid when the list gets shorter, for example after the
        // window shrinks.
        maxScroll = Math.max(0, ch2 - ch); if (scrollY > maxScroll) scrollY = maxScroll;
        int rx = px + 6, rw = pw - 12, sy = cy - scrollY;
        String tipTitle = null, tipDesc = null;
        for (int i = 0; i < rows; i++) {
            // Rows wholly outside the content band are skipped. A row that overlaps the band at
            // all is still drawn.
            int y = sy + i * row; if (y + row < cy || y > cb) continue;
            // Also requiring the pointer to be inside the band stops a row scrolled under the
            // header or footer from highlighting.
            boolean hov = mx >= rx && mx < rx + rw && my >= y && my < y + row && my >= cy && my < cb;
            if (hov) { g.fill(rx, y, rx + rw, y + row, 0x10FFFFFF); }
            
            // Only the "?" icon area, about 16 pixels wide at the row's left, triggers a tooltip.
            // Hovering the rest of the row just highlights it.
            boolean hovIcon = mx >= rx + 2 && mx <= rx + 18 && my >= y + 1 && my <= y + row - 1 && my >= cy && my < cb;
            if (hovIcon) {
                tipTitle = getTooltipTitle(tab, i);
                tipDesc = getTooltipDesc(tab, i);
            }
            
            // The label is placed from the left edge (rx + 4), and toggles and value chips are
            // right-aligned to rx + rw - 4.
            drawRow(g, fr, tab, i, rx + 4, y, rx + rw - 4, row, hovIcon);
        }
        // Thumb height is the visible share of the list, with a minimum of 14. In the 202/247
        // example th = 165, and the thumb moves through the remaining 37 pixels as scrollY goes
        // from 0 to 45.
        if (maxScroll > 0) { int scx = px + pw - 4, th = Math.max(14, (int)((float)ch / ch2 * ch)), ty2 = cy + (int)((float)scrollY / maxScroll * (ch - th)); g.fill(scx, cy, scx + 2, cb, 0x15FFFFFF); g.fill(scx, ty2, scx + 2, ty2 + th, 0x55FFFFFF); }

        // ── Footer ──
        int fy = py + ph - 28; g.fill(px, fy, px + pw, fy + 1, 0x2530363D); g.fill(px, fy + 1, px + pw, py + ph, 0x20000000);
        
        // Footer: Move HUD Button (Left)
        int hw = 68, hx = px + 8, hby = fy + 4, hbh = 18; boolean hoHud = mx >= hx && mx < hx + hw && my >= hby && my < hby + hbh;
        // This button's box (x + 8, width 68, height 18, 4 below the footer line) is repeated in
        // mouseClicked.
        g.fill(hx, hby, hx + hw, hby + hbh, hoHud ? 0x35FFFFFF : 0x20FFFFFF);
        g.centeredText(fr, "✥ Move HUD", hx + hw / 2, hby + 4, hoHud ? 0xFFFFFFFF : 0xFF8B949E);

        // Footer: Reset and Done Buttons (Right)
        int rw2 = 50, rx2 = px + pw - 128, rby = fy + 4, rbh = 18; boolean ro = mx >= rx2 && mx < rx2 + rw2 && my >= rby && my < rby + rbh;
        // Reset turns red on hover to mark that it overwrites every setting; its box is repeated
        // in mouseClicked.
        g.fill(rx2, rby, rx2 + rw2, rby + rbh, ro ? 0x40E53935 : 0x20FFFFFF); g.centeredText(fr, "↺ Reset", rx2 + rw2 / 2, rby + 4, ro ? 0xFFFF6B6B : 0xFF8B949E);

        // Done spans px + pw - 68 to px + pw - 10, so it is 58 wide and its label is centred at px
        // + pw - 39.
        boolean hd = mx >= px + pw - 68 && mx < px + pw - 10 && my >= fy + 4 && my < fy + 22; int db = hd ? 0xFF2EA043 : 0xFF238636;
        g.fill(px + pw - 68, fy + 4, px + pw - 10, fy + 22, db); g.centeredText(fr, "✔ Done", px + pw - 39, fy + 8, -1);

        // Draw Tooltip Card under mouse pointer
        if (tipTitle != null && !tipTitle.isEmpty()) {
            // Runs only when the icon hover found a row with a non-empty title.
            renderTooltipCard(g, fr, mx, my, tipTitle, tipDesc);
        }
        
        // Base-class rendering runs after all the custom drawing.
        super.extractRenderState(g, mx, my, dt);
    }

    /**
     * Sends a row to its tab's drawer; a tab outside 0 to 2 draws nothing.
     */
    private void drawRow(GuiGraphicsExtractor g, Font fr, int tab, int i, int rx, int ry, int rx2, int row, boolean hov) {
        switch (tab) {
            case 0 -> drawGeneral(g, fr, i, rx, ry, rx2, hov);
            case 1 -> drawLyrics(g, fr, i, rx, ry, rx2, hov);
            case 2 -> drawExtras(g, fr, i, rx, ry, rx2, hov);
        }
    }

    /**
     * Row order here (13 rows) must match clickRow tab 0, the tooltip tables and rowCount(0).
     */
    private void drawGeneral(GuiGraphicsExtractor g, Font fr, int i, int rx, int ry, int rx2, boolean hov) {
        switch (i) {
            case 0 -> { label(g, fr, "Show Player Widget", rx, ry, hov); toggle(g, config.showPlayerWidget, rx2, ry); }
            case 1 -> { label(g, fr, "Widget Style", rx, ry, hov); value(g, fr, styleName(config.hudStyle), rx2, ry); }
            case 2 -> { label(g, fr, "Widget Position", rx, ry, hov); value(g, fr, posName(config.playerWidgetPosition), rx2, ry); }
            case 3 -> { label(g, fr, "Compact Mode", rx, ry, hov); toggle(g, config.compactMode, rx2, ry); }
            case 4 -> { label(g, fr, "Album Cover Art", rx, ry, hov); toggle(g, config.showAlbumArt, rx2, ry); }
            case 5 -> { label(g, fr, "Artist Name", rx, ry, hov); toggle(g, config.showArtist, rx2, ry); }
            case 6 -> { label(g, fr, "Progress Bar", rx, ry, hov); toggle(g, config.showProgressBar, rx2, ry); }
            case 7 -> { label(g, fr, "Track Time", rx, ry, hov); toggle(g, config.showTime, rx2, ry); }
            case 8 -> { label(g, fr, "Accent Theme", rx, ry, hov); value(g, fr, accentName(config.accentColor), rx2, ry); }
            // The fraction is shown as a whole percentage. The cast truncates rather than rounds.
            case 9 -> { label(g, fr, "Widget Opacity", rx, ry, hov); value(g, fr, (int)(config.playerWidgetAlpha * 100) + "%", rx2, ry); }
            case 10 -> { label(g, fr, "Widget Scale", rx, ry, hov); value(g, fr, (int)(config.playerWidgetScale * 100) + "%", rx2, ry); }
            case 11 -> { label(g, fr, "Equalizer Waves", rx, ry, hov); toggle(g, config.showEqualizer, rx2, ry); }
            case 12 -> { label(g, fr, "Shadows", rx, ry, hov); toggle(g, config.showShadow, rx2, ry); }
        }
    }

    /**
     * Twelve rows, in the same order as clickRow tab 1 and rowCount(1).
     */
    private void drawLyrics(GuiGraphicsExtractor g, Font fr, int i, int rx, int ry, int rx2, boolean hov) {
        switch (i) {
            // Two booleans form three states: Off whenever the HUD is hidden, whatever renderIn3D
            // holds; otherwise 3D or 2D.
            case 0 -> { String mode = !config.showLyricsHud ? "Off" : (config.renderIn3D ? "3D" : "2D"); label(g, fr, "Lyrics Mode", rx, ry, hov); value(g, fr, mode, rx2, ry); }
            case 1 -> { label(g, fr, "Visible Lines", rx, ry, hov); value(g, fr, config.lyricsLineCount + " Lines", rx2, ry); }
            case 2 -> { label(g, fr, "Line Spacing", rx, ry, hov); value(g, fr, spacingName(config.lyricsSpacing), rx2, ry); }
            case 3 -> { label(g, fr, "Font Scale", rx, ry, hov); value(g, fr, (int)(config.lyricsFontScale * 100) + "%", rx2, ry); }
            case 4 -> { label(g, fr, "Bold Active Line", rx, ry, hov); toggle(g, config.boldActiveLyric, rx2, ry); }
            case 5 -> { label(g, fr, "Italic Lyrics", rx, ry, hov); toggle(g, config.italicLyrics, rx2, ry); }
            case 6 -> { label(g, fr, "Uppercase Lyrics", rx, ry, hov); toggle(g, config.lyricsUppercase, rx2, ry); }
            case 7 -> { label(g, fr, "Match Album Color", rx, ry, hov); toggle(g, config.matchAlbumColor, rx2, ry); }
            // The raw colour name is passed to value(), which tints the chip to match it.
            case 8 -> { label(g, fr, "Lyric Color", rx, ry, hov); value(g, fr, config.activeLyricColor, rx2, ry); }
            case 9 -> { label(g, fr, "Line Highlight Bar", rx, ry, hov); toggle(g, config.activeLineHighlight, rx2, ry); }
            case 10 -> { label(g, fr, "Smooth Transitions", rx, ry, hov); toggle(g, config.smoothLyricTransition, rx2, ry); }
            case 11 -> { label(g, fr, "Drop Shadow", rx, ry, hov); toggle(g, config.lyricsDropShadow, rx2, ry); }
        }
    }

    /**
     * Ten rows, matching clickRow tab 2 and rowCount(2).
     */
    private void drawExtras(GuiGraphicsExtractor g, Font fr, int i, int rx, int ry, int rx2, boolean hov) {
        switch (i) {
            case 0 -> { label(g, fr, "Now Playing Toast", rx, ry, hov); toggle(g, config.showNowPlayingToast, rx2, ry); }
            // The stored duration string is shown as-is, for example "NORMAL".
            case 1 -> { label(g, fr, "Toast Duration", rx, ry, hov); value(g, fr, config.toastDuration, rx2, ry); }
            case 2 -> { label(g, fr, "Scrolling Marquee", rx, ry, hov); toggle(g, config.scrollingMarquee, rx2, ry); }
            case 3 -> { label(g, fr, "Beat Pulse Effect", rx, ry, hov); toggle(g, config.beatPulseEffect, rx2, ry); }
            case 4 -> { label(g, fr, "Combat Auto-Fade", rx, ry, hov); toggle(g, config.smartCombatFade, rx2, ry); }
            case 5 -> { label(g, fr, "Break Countdown", rx, ry, hov); toggle(g, config.showInstrumentalCountdown, rx2, ry); }
            case 6 -> { label(g, fr, "Auto-Hide In Menus", rx, ry, hov); toggle(g, config.autoHideInScreens, rx2, ry); }
            case 7 -> { label(g, fr, "AFK Idle Dim", rx, ry, hov); toggle(g, config.idleAutoDim, rx2, ry); }
            case 8 -> { label(g, fr, "Screen Margin", rx, ry, hov); value(g, fr, config.hudMargin + "px", rx2, ry); }
            // A "+" is added only for positive offsets. Negative values carry their own minus, and
            // zero shows as "0ms".
            case 9 -> { label(g, fr, "Audio Sync Offset", rx, ry, hov); value(g, fr, (config.timeOffsetMs > 0 ? "+" : "") + config.timeOffsetMs + "ms", rx2, ry); }
        }
    }

    /**
     * h is the icon-hover flag from the render loop, so only the hovered row's icon lights up.
     */
    private void label(GuiGraphicsExtractor g, Font fr, String t, int x, int y, boolean h) {
        // Render a sleek circular question mark (?) icon on the left of labels
        int iconX = x;
        // Sits the 11-pixel icon 4 pixels into the 19-pixel row, close to centred.
        int iconY = y + 4;
        int iconSize = 11;
        
        int bgColor = h ? 0x6058A6FF : 0x22FFFFFF;
        int textColor = h ? 0xFFFFFFFF : 0xFF8B949E;
        
        // Draw glassmorphic circle
        g.fill(iconX + 1, iconY, iconX + iconSize - 1, iconY + iconSize, bgColor);
        // Two crossing rectangles, each one pixel short on a side, leave the corners empty to
        // suggest a round badge.
        g.fill(iconX, iconY + 1, iconX + iconSize, iconY + iconSize - 1, bgColor);
        g.centeredText(fr, "?", iconX + iconSize / 2, iconY + 1, textColor);
        
        // Text starts after the icon
        g.text(fr, t, iconX + iconSize + 3, y + 5, 0xFFE6EDF3, false);
    }

    /**
     * The switch is 24 by 12 and ends at x, so it is right-aligned on the row. Three overlapping
     * fills of different insets round off the pill's corners.
     */
    private void toggle(GuiGraphicsExtractor g, boolean on, int x, int y) {
        int tw = 24, th = 12, tx = x - tw, ty = y + 4; int bg = on ? 0xFF22C55E : 0xFF2B303C; int brd = on ? 0xFF16A34A : 0xFF3D4450;
        g.fill(tx + 2, ty, tx + tw - 2, ty + th, bg); g.fill(tx, ty + 2, tx + tw, ty + th - 2, bg); g.fill(tx + 1, ty + 1, tx + tw - 1, ty + th - 1, bg);
        g.fill(tx + 2, ty, tx + tw - 2, ty + 1, brd);
        // The 10-pixel knob sits at tx + 13 when on and at tx + 1 when off.
        int kx = on ? tx + tw - 11 : tx + 1, kc = on ? 0xFFFFFFFF : 0xFFC9D1D9;
        g.fill(kx, ty + 2, kx + 10, ty + 11, on ? 0x40000000 : 0x30000000); g.fill(kx + 1, ty + 1, kx + 9, ty + 11, kc); g.fill(kx, ty + 2, kx + 10, ty + 10, kc);
    }

    /**
     * The chip is the text width plus 6 pixels of padding on each side, and its right edge is at
     * x.
     */
    private void value(GuiGraphicsExtractor g, Font fr, String v, int x, int y) {
        int tw = fr.width(v) + 12, tx = x - tw, ty = y + 2, h = 14;
        // The colour is looked up by case-insensitive name. Lyric colours ("GREEN") and accent
        // display names ("Green") both match, while "Album" and any non-colour value keep the
        // default blue.
        int c = 0xFF79B8FF; if ("GREEN".equalsIgnoreCase(v)) c = 0xFF55FF55; else if ("CYAN".equalsIgnoreCase(v)) c = 0xFF00E5FF; else if ("GOLD".equalsIgnoreCase(v)) c = 0xFFFFB300; else if ("PURPLE".equalsIgnoreCase(v)) c = 0xFFD500F9; else if ("RED".equalsIgnoreCase(v)) c = 0xFFFF1744; else if ("YELLOW".equalsIgnoreCase(v)) c = 0xFFFFFF55; else if ("BLUE".equalsIgnoreCase(v)) c = 0xFF5588FF; else if ("WHITE".equalsIgnoreCase(v)) c = 0xFFFFFFFF;
        g.fill(tx + 1, ty, tx + tw - 1, ty + h, 0x25FFFFFF); g.fill(tx, ty + 1, tx + tw, ty + h - 1, 0x25FFFFFF); g.text(fr, v, tx + 6, ty + 3, c, false);
    }
    
    // ── Tooltip Text Card ──
    private void renderTooltipCard(GuiGraphicsExtractor g, Font fr, int mx, int my, String title, String desc) {
        // The caller only checks the title; a null description also skips the card.
        if (title == null || desc == null) return;
        
        int maxWidth = 190;
        // Word-wrap description
        List<String> lines = new ArrayList<>();
        // Splits on single spaces, so runs of spaces produce empty words, which still add spacing.
        String[] words = desc.split(" ");
        StringBuilder current = new StringBuilder();
        for (String word : words) {
            // Greedy wrapping: a word moves to a new line only if adding it would pass 190 pixels.
            // A single word wider than that stays whole on its own line.
            if (current.length() > 0 && fr.width(current + " " + word) > maxWidth) {
                lines.add(current.toString());
                current = new StringBuilder(word);
            } else {
                if (current.length() > 0) current.append(" ");
                current.append(word);
            }
        }
        if (current.length() > 0) lines.add(current.toString());
        
        // The card is at least 206 wide and grows if the title needs more.
        int cardW = Math.max(fr.width(title) + 24, maxWidth + 16);
        int lineSpacing = 10;
        // Height is a 22-pixel title area, 10 per wrapped line and 6 of bottom padding; three
        // lines give 58.
        int cardH = 22 + lines.size() * lineSpacing + 6;
        
        // Smart positioning so it never goes off bounds
        int renderX = mx + 12;
        int renderY = my + 8;
        
        // Flips the card to the left of the pointer. For example, with width 400, mx 250 and cardW
        // 206, 262 + 206 passes 392, so renderX becomes 250 - 214 = 36.
        if (renderX + cardW > width - 8) {
            renderX = mx - cardW - 8; // Draw to the left of mouse if too close to right border
        }
        if (renderY + cardH > height - 8) {
            // Pushes the card up so its bottom keeps an 8-pixel margin, but never above y = 8.
            renderY = Math.max(8, height - cardH - 8); // Draw upwards if too close to bottom border
        }
        // These clamps run last, so on a screen narrower than the card the left edge stays visible
        // and the right side overflows.
        if (renderX < 8) renderX = 8;
        if (renderY < 8) renderY = 8;
        
        // Background card with border
        g.fill(renderX - 1, renderY - 1, renderX + cardW + 1, renderY + cardH + 1, 0x5558A6FF); // highlight edge
        g.fill(renderX, renderY, renderX + cardW, renderY + cardH, 0xF50D1117); // dark background
        
        // Header Title with glowing icon prefix
        g.text(fr, "§b\u2139 §f§l" + title, renderX + 8, renderY + 6, 0xFFFFFFFF, false);
        // The divider at +18 separates the title; the description lines start below it at +23.
        g.fill(renderX + 6, renderY + 18, renderX + cardW - 6, renderY + 19, 0x25FFFFFF);
        
        // Render lines
        int ty = renderY + 23;
        // Each line advances 10 pixels, matching the per-line share used in cardH.
        for (String l : lines) {
            g.text(fr, l, renderX + 8, ty, 0xFFC9D1D9, false);
            ty += lineSpacing;
        }
    }

    /**
     * These counts must equal the case ranges in the draw, click and tooltip switches; any other
     * tab has no rows.
     */
    private int rowCount(int tab) { return switch (tab) { case 0 -> 13; case 1 -> 12; case 2 -> 10; default -> 0; }; }

    @Override public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // One wheel notch moves one 19-pixel row, and scrolling up (positive sy) reduces the
        // offset. Fractional deltas are truncated, so 0.5 moves 9 pixels. The event is consumed
        // only when the list can scroll.
        if (maxScroll > 0) { scrollY = Math.max(0, Math.min(maxScroll, scrollY - (int)(sy * 19))); return true; }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override public boolean mouseClicked(MouseButtonEvent ev, boolean dbl) {
        // Only the left button is handled here. Other buttons go straight to the base class.
        if (ev.button() != 0) return super.mouseClicked(ev, dbl); double mx = ev.x(), my = ev.y();
        // Rebuilds the panel geometry with the same formulas as extractRenderState; both must
        // change together.
        int w = width, h = height, pw = Math.min(326, w - 20), ph = Math.min(270, h - 24), px = (w - pw) / 2, py = (h - ph) / 2;
        // Tabs
        int nt = TABS.length, tw = 46, ts = px + pw - nt * (tw + 4) - 8, ty = py + 9;
        // A tab click also resets scrolling, because the old offset belongs to the other list.
        for (int i = 0; i < nt; i++) { int tx = ts + i * (tw + 4); if (mx >= tx && mx < tx + tw && my >= ty && my < ty + 16) { click(); tab = i; scrollY = 0; return true; } }
        // Footer buttons
        int fy = py + ph - 28;
        
        // Move HUD Button (Left)
        int hw = 68, hx = px + 8, hby = fy + 4, hbh = 18;
        // Opens the HUD positioning screen with this screen as its parent. Nothing is saved on the
        // way.
        if (mx >= hx && mx < hx + hw && my >= hby && my < hby + hbh) { click(); if (minecraft != null) minecraft.setScreenAndShow(new HudPositioningScreen(this)); return true; }

        // Reset Button (Right)
        int rw = 50, rx2 = px + pw - 128, rby = fy + 4, rbh = 18;
        // Reset writes defaults and saves at once, without asking for confirmation.
        if (mx >= rx2 && mx < rx2 + rw && my >= rby && my < rby + rbh) { click(); resetAll(); return true; }

        // Done Button (Right)
        int dw = 58, dx = px + pw - 68, dy2 = fy + 4, dh = 18;
        // Done saves and returns to the parent screen.
        if (mx >= dx && mx < dx + dw && my >= dy2 && my < dy2 + dh) { click(); done(); return true; }
        // Content list click
        int cy = py + 34 + 4, cb = py + ph - 30, rx = px + 6, rw2 = pw - 12, row = 19;
        // The row index comes from the pointer's offset into the scrolled list. With my = cy + 50
        // and scrollY = 45, (50 + 45) / 19 = 5, which is row 5. A click anywhere on the row, not
        // just the control, changes the setting.
        if (mx >= rx && mx < rx + rw2 && my >= cy && my < cb) { int idx = ((int)my - cy + scrollY) / row; if (idx >= 0 && idx < rowCount(tab)) { click(); clickRow(tab, idx); return true; } }
        return super.mouseClicked(ev, dbl);
    }

    /**
     * Changes the config in memory only; the change persists when done() or resetAll() saves.
     */
    private void clickRow(int tab, int row) {
        switch (tab) {
            case 0 -> { switch (row) { case 0->config.showPlayerWidget=!config.showPlayerWidget; case 1->config.hudStyle=cycleStyle(config.hudStyle); case 2->config.playerWidgetPosition=cyclePos(config.playerWidgetPosition); case 3->config.compactMode=!config.compactMode; case 4->config.showAlbumArt=!config.showAlbumArt; case 5->config.showArtist=!config.showArtist; case 6->config.showProgressBar=!config.showProgressBar; case 7->config.showTime=!config.showTime; case 8->config.accentColor=cycleAccent(config.accentColor); case 9->config.playerWidgetAlpha=cycleAlpha(config.playerWidgetAlpha); case 10->config.playerWidgetScale=cycleScale(config.playerWidgetScale); case 11->config.showEqualizer=!config.showEqualizer; case 12->config.showShadow=!config.showShadow; } }
            // Lyrics mode cycles Off, 2D, 3D, Off. Turning it off leaves renderIn3D true, but the
            // next click resets it to 2D. Line count steps by one and wraps from 6 (or higher)
            // back to 2.
            case 1 -> { switch (row) { case 0-> { if (!config.showLyricsHud) { config.showLyricsHud = true; config.renderIn3D = false; } else if (!config.renderIn3D) { config.renderIn3D = true; } else { config.showLyricsHud = false; } } case 1->config.lyricsLineCount=config.lyricsLineCount>=6?2:config.lyricsLineCount+1; case 2->config.lyricsSpacing=cycleSpacing(config.lyricsSpacing); case 3->config.lyricsFontScale=cycleFontScale(config.lyricsFontScale); case 4->config.boldActiveLyric=!config.boldActiveLyric; case 5->config.italicLyrics=!config.italicLyrics; case 6->config.lyricsUppercase=!config.lyricsUppercase; case 7->config.matchAlbumColor=!config.matchAlbumColor; case 8->config.activeLyricColor=cycleLyricColor(config.activeLyricColor); case 9->config.activeLineHighlight=!config.activeLineHighlight; case 10->config.smoothLyricTransition=!config.smoothLyricTransition; case 11->config.lyricsDropShadow=!config.lyricsDropShadow; } }
            // The sync offset steps through -200, -100, -50, 0, 50, 100, 150, 200, 300 and back to
            // -200. Values between steps snap to the next one up, so the default 120 becomes 150.
            case 2 -> { switch (row) { case 0->config.showNowPlayingToast=!config.showNowPlayingToast; case 1->config.toastDuration=cycleToast(config.toastDuration); case 2->config.scrollingMarquee=!config.scrollingMarquee; case 3->config.beatPulseEffect=!config.beatPulseEffect; case 4->config.smartCombatFade=!config.smartCombatFade; case 5->config.showInstrumentalCountdown=!config.showInstrumentalCountdown; case 6->config.autoHideInScreens=!config.autoHideInScreens; case 7->config.idleAutoDim=!config.idleAutoDim; case 8->config.hudMargin=cycleMargin(config.hudMargin); case 9-> { if(config.timeOffsetMs <= -200) config.timeOffsetMs = -100; else if(config.timeOffsetMs < -50) config.timeOffsetMs = -50; else if(config.timeOffsetMs < 0) config.timeOffsetMs = 0; else if(config.timeOffsetMs < 50) config.timeOffsetMs = 50; else if(config.timeOffsetMs < 100) config.timeOffsetMs = 100; else if(config.timeOffsetMs < 150) config.timeOffsetMs = 150; else if(config.timeOffsetMs < 200) config.timeOffsetMs = 200; else if(config.timeOffsetMs < 300) config.timeOffsetMs = 300; else config.timeOffsetMs = -200; } } }
        }
    }

    /**
     * Also resets fields no tab shows (autoHide, smoothAnimation, combatFadeAlpha,
     * showLyricsLoading), then saves. The current tab and scroll stay as they are.
     */
    private void resetAll() {
        config.hudStyle="BORDERLESS"; config.playerWidgetPosition=LyricsConfig.WidgetPosition.TOP_LEFT;
        config.showAlbumArt=true; config.showArtist=true; config.showProgressBar=true; config.showTime=true;
        config.compactMode=false; config.autoHide=false; config.playerWidgetAlpha=0.95f; config.playerWidgetScale=1.0f;
        config.accentColor="ALBUM"; config.showShadow=true; config.smoothAnimation=true; config.showEqualizer=true; config.showLyricsHud=true;
        config.lyricsLineCount=4; config.lyricsSpacing="NORMAL"; config.matchAlbumColor=false;
        config.activeLyricColor="GREEN"; config.boldActiveLyric=true; config.italicLyrics=false;
        config.lyricsUppercase=false; config.renderIn3D=false; config.timeOffsetMs=120L;
        config.showPlayerWidget = true; config.showNowPlayingToast = true;
        config.beatPulseEffect = true; config.smartCombatFade = true; config.combatFadeAlpha = 0.15f;
        config.showInstrumentalCountdown = true; config.scrollingMarquee = true;
        config.showLyricsLoading = true; config.smoothLyricTransition = true;
        config.autoHideInScreens = true; config.hudMargin = 10;
        config.toastDuration = "NORMAL"; config.lyricsFontScale = 1.0f;
        config.activeLineHighlight = true; config.idleAutoDim = false;
        config.lyricsDropShadow = true;
        LyricsConfig.save();
    }
    /**
     * Saves before switching back, so every exit path below persists the edits.
     */
    private void done() { LyricsConfig.save(); if (minecraft != null) minecraft.setScreenAndShow(parent); }
    /**
     * Key code 256 is GLFW's Escape, which closes through done() so changes are saved.
     */
    @Override public boolean keyPressed(KeyEvent ev) { if (ev.key() == 256) { done(); return true; } return super.keyPressed(ev); }
    /**
     * Routes any other close request through done() as well.
     */
    @Override public void onClose() { done(); }
    /**
     * Plays the standard UI click at normal pitch; it is skipped if the client reference is null.
     */
    private void click() { if (minecraft != null) minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f)); }

    // ── Tooltips Definition ──
    private static String getTooltipTitle(int tab, int row) {
        // Keyed by the same (tab, row) pairs as the draw methods. Unknown pairs return "", which
        // the render loop treats as no tooltip. Some titles differ from the row labels, such as
        // "Player Widget".
        return switch (tab) {
            case 0 -> switch(row) {
                case 0 -> "Player Widget";
                case 1 -> "Widget Style";
                case 2 -> "Widget Position";
                case 3 -> "Compact Mode";
                case 4 -> "Album Cover Art";
                case 5 -> "Artist Name";
                case 6 -> "Progress Bar";
                case 7 -> "Track Time";
                case 8 -> "Accent Theme";
                case 9 -> "Widget Opacity";
                case 10 -> "Widget Scale";
                case 11 -> "Equalizer Waves";
                case 12 -> "Drop Shadows";
                default -> "";
            };
            case 1 -> switch(row) {
                case 0 -> "Lyrics Mode";
                case 1 -> "Visible Lines";
                case 2 -> "Line Spacing";
                case 3 -> "Font Scale";
                case 4 -> "Bold Active Line";
                case 5 -> "Italic Lyrics";
                case 6 -> "Uppercase Lyrics";
                case 7 -> "Match Album Color";
                case 8 -> "Lyric Color";
                case 9 -> "Line Highlight Bar";
                case 10 -> "Smooth Transitions";
                case 11 -> "Drop Shadow";
                default -> "";
            };
            case 2 -> switch(row) {
                case 0 -> "Now Playing Toast";
                case 1 -> "Toast Duration";
                case 2 -> "Scrolling Marquee";
                case 3 -> "Beat Pulse Effect";
                case 4 -> "Combat Auto-Fade";
                case 5 -> "Break Countdown";
                case 6 -> "Auto-Hide In Menus";
                case 7 -> "AFK Idle Dim";
                case 8 -> "Screen Margin";
                case 9 -> "Audio Sync Offset";
                default -> "";
            };
            default -> "";
        };
    }

    private static String getTooltipDesc(int tab, int row) {
        // Gives the description for each (tab, row), wrapped by renderTooltipCard; every fallback
        // is "", never null.
        return switch (tab) {
            case 0 -> switch(row) {
                case 0 -> "Displays the floating music player card showing track title, artist, progress, and controls.";
                case 1 -> "Choose between Borderless (floating), Bordered (acrylic panel with glow), or Compact bar.";
                case 2 -> "Anchor the player widget to Top-Left, Top-Right, Bottom-Left, Bottom-Right, Center, or Custom coordinates.";
                case 3 -> "Condenses the player into a slim, space-saving bar ideal for intense gameplay and PvP.";
                case 4 -> "Shows the high-resolution album cover downloaded from Spotify, Apple Music, or YouTube Music.";
                case 5 -> "Displays the song's artist name beneath the track title.";
                case 6 -> "Shows a dynamic progress bar tracking the current song position and elapsed playback.";
                case 7 -> "Displays elapsed time and total duration counter (e.g. 1:24 / 3:45).";
                case 8 -> "Select an accent color (Album Mood, Green, Cyan, Gold, Purple, Red, White) for bars and highlights.";
                case 9 -> "Adjusts the background transparency of the music player widget (50% to 100%).";
                case 10 -> "Scales the visual size of the music player widget on screen from 75% up to 125%.";
                case 11 -> "Displays animated dancing frequency bars synced to the music playback.";
                case 12 -> "Renders soft drop shadows behind widget elements for enhanced contrast and readability.";
                default -> "";
            };
            case 1 -> switch(row) {
                case 0 -> "Switch between 2D Screen Overlay, 3D In-World Holographic lyrics, or completely disabled.";
                case 1 -> "Controls how many upcoming synced lyric lines are shown simultaneously (2 to 6 lines).";
                case 2 -> "Adjusts vertical spacing between lyric lines (Tight, Normal, or Relaxed).";
                case 3 -> "Adjusts text size of the lyrics overlay independently from the player widget.";
                case 4 -> "Applies bold formatting to the currently active singing lyric line.";
                case 5 -> "Renders all lyric lines with an elegant, sleek italic slant.";
                case 6 -> "Converts all lyric lines to uppercase for clean cinematic presentation.";
                case 7 -> "Extracts the dominant aesthetic color from the album art and tints the active lyric line.";
                case 8 -> "Select custom color for the active singing line (Green, White, Cyan, Gold, Purple, Red, Yellow, Blue). Used when Match Album Color is off.";
                case 9 -> "Displays a glowing horizontal accent bar behind the active lyric line in bordered mode.";
                case 10 -> "Applies smooth fade and slide transitions when shifting from one lyric line to the next.";
                case 11 -> "Renders high-contrast shadows behind text so lyrics remain easily legible in bright environments.";
                default -> "";
            };
            case 2 -> switch(row) {
                case 0 -> "Pops up a clean notification toast at the top-right corner whenever a new song starts.";
                case 1 -> "Controls how long track change notifications remain visible on screen (Short, Normal, Long).";
                case 2 -> "Smoothly scrolls long song titles and artist names that exceed the widget width.";
                case 3 -> "Adds a gentle visual pulse animation to the album artwork during music playback.";
                case 4 -> "Fades out lyrics and dims the player to a subtle opacity during combat or low player health.";
                case 5 -> "Displays a countdown timer during instrumental solos or long pauses before the next verse.";
                case 6 -> "Automatically hides lyrics and widgets while viewing inventories, chests, or chat screens.";
                case 7 -> "Gently dims the HUD when no mouse or keyboard input is detected for 45 seconds.";
                case 8 -> "Sets the distance in pixels from the screen border to the HUD elements (5px to 20px).";
                case 9 -> "Fine-tunes synchronization (+/- ms) to compensate for Bluetooth latency or audio timing differences.";
                default -> "";
            };
            default -> "";
        };
    }

    /**
     * Null shows as "Top Left", the same as the default; the switch covers every enum constant.
     */
    private static String posName(LyricsConfig.WidgetPosition p) { if(p==null) return "Top Left"; return switch(p) { case TOP_LEFT->"Top Left"; case TOP_RIGHT->"Top Right"; case BOTTOM_LEFT->"Bottom Left"; case BOTTOM_RIGHT->"Bottom Right"; case CENTER->"Center"; case CUSTOM->"Custom"; }; }
    /**
     * Cycles through the positions in declaration order and wraps from CUSTOM to TOP_LEFT. Null
     * starts at TOP_LEFT.
     */
    private static LyricsConfig.WidgetPosition cyclePos(LyricsConfig.WidgetPosition p) { if(p==null) return LyricsConfig.WidgetPosition.TOP_LEFT; return switch(p) { case TOP_LEFT->LyricsConfig.WidgetPosition.TOP_RIGHT; case TOP_RIGHT->LyricsConfig.WidgetPosition.BOTTOM_LEFT; case BOTTOM_LEFT->LyricsConfig.WidgetPosition.BOTTOM_RIGHT; case BOTTOM_RIGHT->LyricsConfig.WidgetPosition.CENTER; case CENTER->LyricsConfig.WidgetPosition.CUSTOM; case CUSTOM->LyricsConfig.WidgetPosition.TOP_LEFT; }; }
    /**
     * Matching ignores case. Null and unrecognized values are shown as "Borderless".
     */
    private static String styleName(String s) { if(s==null) return "Borderless"; return switch(s.toUpperCase()) { case "BORDERED"->"Bordered"; case "COMPACT"->"Compact"; default->"Borderless"; }; }
    /**
     * Cycles BORDERLESS, BORDERED, COMPACT. An unrecognized value shows as Borderless, and the
     * first click stores BORDERLESS, so the label does not change on that click.
     */
    private static String cycleStyle(String s) { if(s==null) return "BORDERLESS"; return switch(s.toUpperCase()) { case "BORDERLESS"->"BORDERED"; case "BORDERED"->"COMPACT"; default->"BORDERLESS"; }; }
    /**
     * "Album" covers both ALBUM and any unrecognized or null value.
     */
    private static String accentName(String s) { if(s==null) return "Album"; return switch(s.toUpperCase()) { case "GREEN"->"Green"; case "CYAN"->"Cyan"; case "GOLD"->"Gold"; case "PURPLE"->"Purple"; case "RED"->"Red"; case "WHITE"->"White"; default->"Album"; }; }
    /**
     * Cycles ALBUM, GREEN, CYAN, GOLD, PURPLE, RED, WHITE and back to ALBUM.
     */
    private static String cycleAccent(String s) { if(s==null) return "ALBUM"; return switch(s.toUpperCase()) { case "ALBUM"->"GREEN"; case "GREEN"->"CYAN"; case "CYAN"->"GOLD"; case "GOLD"->"PURPLE"; case "PURPLE"->"RED"; case "RED"->"WHITE"; default -> "ALBUM"; }; }
    /**
     * Moves to the next colour with modulo wrap, so BLUE goes to GREEN. Null or unknown names fall
     * back to GREEN, because equalsIgnoreCase(null) is false.
     */
    private static String cycleLyricColor(String s) { String[] colors = {"GREEN", "WHITE", "CYAN", "GOLD", "PURPLE", "RED", "YELLOW", "BLUE"}; for(int i=0; i<colors.length; i++) if(colors[i].equalsIgnoreCase(s)) return colors[(i+1)%colors.length]; return "GREEN"; }
    /**
     * Steps 0.5, 0.65, 0.8, 0.95, 1.0 and back to 0.5. Each threshold sits between two steps, so
     * slight float drift still advances.
     */
    private static float cycleAlpha(float a) { if(a<0.55f) return 0.65f; if(a<0.75f) return 0.8f; if(a<0.9f) return 0.95f; if(a<0.98f) return 1f; return 0.5f; }
    /**
     * Steps 0.75, 0.9, 1.0, 1.1, 1.25 and back to 0.75, using midpoint thresholds the same way.
     */
    private static float cycleScale(float s) { if(s<0.85f) return 0.9f; if(s<0.95f) return 1f; if(s<1.05f) return 1.1f; if(s<1.2f) return 1.25f; return 0.75f; }
    /**
     * The stored value RELAXED is labelled "Wide".
     */
    private static String spacingName(String s) { if(s==null) return "Normal"; return switch(s.toUpperCase()) { case "TIGHT"->"Tight"; case "RELAXED"->"Wide"; default->"Normal"; }; }
    /**
     * Cycles TIGHT, NORMAL, RELAXED. Unrecognized values go to TIGHT, while null goes to NORMAL.
     */
    private static String cycleSpacing(String s) { if(s==null) return "NORMAL"; return switch(s.toUpperCase()) { case "TIGHT"->"NORMAL"; case "NORMAL"->"RELAXED"; default->"TIGHT"; }; }
    /**
     * Steps 0.75, 1.0, 1.25 and back to 0.75.
     */
    private static float cycleFontScale(float f) { if(f<0.85f) return 1.0f; if(f<1.15f) return 1.25f; return 0.75f; }
    /**
     * Cycles 5, 10, 15, 20; any value off that list restarts at 5.
     */
    private static int cycleMargin(int m) { return switch(m) { case 5->10; case 10->15; case 15->20; default->5; }; }
    /**
     * Cycles SHORT, NORMAL, LONG. Null becomes NORMAL, and other unrecognized values become SHORT.
     */
    private static String cycleToast(String t) { if(t==null) return "NORMAL"; return switch(t.toUpperCase()) { case "SHORT"->"NORMAL"; case "NORMAL"->"LONG"; default->"SHORT"; }; }
}
