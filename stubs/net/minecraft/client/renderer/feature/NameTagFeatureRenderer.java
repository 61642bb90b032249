// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
package net.minecraft.client.renderer.feature;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class NameTagFeatureRenderer {
    /** One name tag: its pose, its text offset, its text and the ARGB mask its colour is multiplied by. */
    public record Submit(Matrix4f pose, float x, float y, Component text, int lightCoords, int color, int backgroundColor, Font.DisplayMode displayMode) {
        @Override
        public String toString() {
            Vector3f at = pose.getTranslation(new Vector3f());
            return String.format("nametag %s at %.2f,%.2f,%.2f scale %.3f #%08X \"%s\"", displayMode, at.x, at.y, at.z,
                    pose.getScale(new Vector3f()).x, color, text.getString());
        }
    }
}
