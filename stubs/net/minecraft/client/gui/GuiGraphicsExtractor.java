// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/** Records each 2D draw of a frame, placed by the current pose, so that the frame can be printed. */
public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final List<String> draws = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        draws.add(String.format("fill %s..%s #%08X", at(x1, y1), at(x2, y2), color));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        float scale = pose.m00();
        draws.add(String.format("text %s%s #%08X%s \"%s\"", at(x, y), scale == 1f ? "" : " x" + scale, color, shadow ? " shadow" : "", text));
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void blit(Identifier texture, int x1, int y1, int x2, int y2, float u1, float u2, float v1, float v2) {
        draws.add(String.format("blit %s..%s %s", at(x1, y1), at(x2, y2), texture));
    }

    private String at(int x, int y) {
        Vector2f p = pose.transformPosition(new Vector2f(x, y));
        return Math.round(p.x) + "," + Math.round(p.y);
    }
}
