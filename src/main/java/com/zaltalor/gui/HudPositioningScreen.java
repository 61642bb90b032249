/*
 * Lets the player drag two rectangles, one for the player card and one for the lyrics display, to
 * new positions and store them in the shared LyricsConfig. init copies the saved coordinates into
 * local fields and clamps them to the current screen size. mouseClicked starts a drag on a left
 * press inside a box and records where in the box it was grabbed, mouseDragged moves that box by
 * the cursor, and mouseReleased ends the drag. extractRenderState draws both boxes from the same
 * local fields every frame. The coordinates reach the config only when Save copies them over, sets
 * the widget position mode to CUSTOM and saves; Cancel goes back to the parent screen without
 * saving.
 */
package com.zaltalor.gui;

import com.zaltalor.config.LyricsConfig;
import com.zaltalor.render.PlayerWidgetRenderer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class HudPositioningScreen extends Screen {

    private final Screen parent;
    private final LyricsConfig config;

    /**
     * Working copy of the player card's top-left corner in screen pixels, changed by dragging and
     * Reset and written to the config only by Save.
     */
    private int widgetX, widgetY;
    private final int widgetW = PlayerWidgetRenderer.BASE_WIDGET_WIDTH, widgetH = PlayerWidgetRenderer.BASE_WIDGET_HEIGHT;

    private int lyricsX, lyricsY;
    /**
     * Fixed size of the lyrics box, used for hit tests, clamping and drawing alike.
     */
    private final int lyricsW = 250, lyricsH = 56;

    /**
     * At most one flag is set at a time, because mouseClicked returns after the first hit and
     * tests the player card first, so the card wins where the boxes overlap.
     */
    private boolean draggingWidget = false;
    private boolean draggingLyrics = false;
    /**
     * Offset from the grabbed box's corner to the click point, kept during the drag so the box
     * does not jump; a click at (50,30) on a box at (40,20) gives (10,10).
     */
    private int dragOffsetX = 0, dragOffsetY = 0;

    public HudPositioningScreen(Screen parent) {
        super(Component.literal("HUD Position Customizer"));
        this.parent = parent;
        this.config = LyricsConfig.getInstance();
    }

    @Override
    protected void init() {
        // Width and height are set by the time init runs, so the saved coordinates are clamped to
        // the real screen size.
        widgetX = config.playerWidgetCustomX;
        widgetY = config.playerWidgetCustomY;
        lyricsX = config.lyricsCustomX;
        lyricsY = config.lyricsCustomY;

        clampPositions();

        // The buttons sit 32 px above the bottom edge, and the 40 px margin in clampPositions
        // keeps both boxes above this button row.
        int bottomY = this.height - 32;
        int midX = this.width / 2;

        addRenderableWidget(
                Button.builder(Component.literal("Save"), button -> {
                    config.playerWidgetCustomX = widgetX;
                    config.playerWidgetCustomY = widgetY;
                    config.lyricsCustomX = lyricsX;
                    config.lyricsCustomY = lyricsY;

                    // Marks the widget as using the custom coordinates just written, before the
                    // config is saved.
                    config.playerWidgetPosition = LyricsConfig.WidgetPosition.CUSTOM;
                    LyricsConfig.save();

                    if (minecraft != null)
                        minecraft.setScreenAndShow(parent);
                }).bounds(midX - 130, bottomY, 80, 20).build());

        addRenderableWidget(
                Button.builder(Component.literal("Reset"), button -> {
                    // Reset puts the card at (10,10) and stacks the lyrics box 6 px below it; only
                    // the local fields and the in-memory position mode change, so Save is still
                    // needed to store them.
                    widgetX = 10;
                    widgetY = 10;
                    lyricsX = 10;
                    lyricsY = 10 + widgetH + 6;

                    config.playerWidgetPosition = LyricsConfig.WidgetPosition.TOP_LEFT;
                    clampPositions();
                }).bounds(midX - 40, bottomY, 80, 20).build());

        addRenderableWidget(
                Button.builder(Component.literal("Cancel"), button -> {
                    if (minecraft != null)
                        minecraft.setScreenAndShow(parent);
                }).bounds(midX + 50, bottomY, 80, 20).build());
    }

    /**
     * Keeps each box fully on screen horizontally and above a 40 px bottom strip; the outer max(0,
     * …) wins when the screen is smaller than the box, e.g. width 200 with lyricsW 250 gives min =
     * -50, then 0.
     */
    private void clampPositions() {
        widgetX = Math.max(0, Math.min(this.width - widgetW, widgetX));
        widgetY = Math.max(0, Math.min(this.height - widgetH - 40, widgetY));
        lyricsX = Math.max(0, Math.min(this.width - lyricsW, lyricsX));
        lyricsY = Math.max(0, Math.min(this.height - lyricsH - 40, lyricsY));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();

        // Only the left button (0) starts a drag; other buttons fall through to the normal screen
        // handling.
        if (event.button() == 0) {
            if (mouseX >= widgetX && mouseX <= widgetX + widgetW
                    && mouseY >= widgetY && mouseY <= widgetY + widgetH) {
                draggingWidget = true;
                dragOffsetX = (int) mouseX - widgetX;
                dragOffsetY = (int) mouseY - widgetY;
                return true;
            }

            if (mouseX >= lyricsX && mouseX <= lyricsX + lyricsW
                    && mouseY >= lyricsY && mouseY <= lyricsY + lyricsH) {
                draggingLyrics = true;
                dragOffsetX = (int) mouseX - lyricsX;
                dragOffsetY = (int) mouseY - lyricsY;
                return true;
            }
        }
        return super.mouseClicked(event, isDoubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Both flags are cleared on any left release, wherever the cursor is.
        if (event.button() == 0) {
            draggingWidget = false;
            draggingLyrics = false;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event,
            double dragX, double dragY) {
        double mouseX = event.x();
        double mouseY = event.y();

        if (draggingWidget) {
            widgetX = (int) mouseX - dragOffsetX;
            widgetY = (int) mouseY - dragOffsetY;
            // Dragging keeps a 10 px margin on the left, top and right, which is stricter than
            // clampPositions; the bottom is limited only by clampPositions' 40 px strip.
            if (widgetX < 10)
                widgetX = 10;
            if (widgetY < 10)
                widgetY = 10;
            if (widgetX > this.width - widgetW - 10)
                widgetX = this.width - widgetW - 10;
            clampPositions();
            return true;
        } else if (draggingLyrics) {
            lyricsX = (int) mouseX - dragOffsetX;
            lyricsY = (int) mouseY - dragOffsetY;
            if (lyricsX < 10)
                lyricsX = 10;
            if (lyricsY < 10)
                lyricsY = 10;
            // clampPositions runs last, so on a narrow screen it overrides the margins; with width
            // 260 the left margin sets 10, this line sets 0, and clamping keeps 0.
            if (lyricsX > this.width - lyricsW - 10)
                lyricsX = this.width - lyricsW - 10;
            clampPositions();
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float partialTick) {
        // A full-screen fill drawn first, so the boxes and text paint over it.
        extractor.fill(0, 0, this.width, this.height, 0x80080C14);

        int midX = this.width / 2;
        extractor.centeredText(this.font, "Move HUD", midX, 14, 0xFFFFFFFF);
        extractor.centeredText(this.font, "Drag boxes to reposition", midX, 26, 0xFF888888);

        // Draw player widget draggable area
        int pColor = draggingWidget ? 0xFF55FF55 : 0xFF33AA33;
        // The box fill is drawn before its outline so the outline stays visible on top of it.
        extractor.fill(widgetX, widgetY, widgetX + widgetW, widgetY + widgetH, 0x99101826);
        drawOutline(extractor, widgetX, widgetY, widgetW, widgetH, pColor);
        extractor.text(this.font, "Player Card", widgetX + 10, widgetY + 12, 0xFFFFFFFF, true);
        extractor.text(this.font, "X: " + widgetX + "  Y: " + widgetY,
                widgetX + 10, widgetY + 26, 0xFF888888, true);

        // Draw lyrics widget draggable area
        int lColor = draggingLyrics ? 0xFF55AAFF : 0xFF3366AA;
        extractor.fill(lyricsX, lyricsY, lyricsX + lyricsW, lyricsY + lyricsH, 0x99101826);
        drawOutline(extractor, lyricsX, lyricsY, lyricsW, lyricsH, lColor);
        extractor.text(this.font, "Lyrics HUD", lyricsX + 10, lyricsY + 12, 0xFFFFFFFF, true);
        extractor.text(this.font, "X: " + lyricsX + "  Y: " + lyricsY,
                lyricsX + 10, lyricsY + 26, 0xFF888888, true);

        // Called last so the buttons draw above the boxes.
        super.extractRenderState(extractor, mouseX, mouseY, partialTick);
    }

    /**
     * Draws four 1 px strips inside the rectangle's own bounds, so the outline does not make the
     * box any larger than its hit area.
     */
    private void drawOutline(GuiGraphicsExtractor extractor, int x, int y, int w, int h, int color) {
        extractor.fill(x, y, x + w, y + 1, color);
        extractor.fill(x, y + h - 1, x + w, y + h, color);
        extractor.fill(x, y, x + 1, y + h, color);
        extractor.fill(x + w - 1, y, x + w, y + h, color);
    }
}
