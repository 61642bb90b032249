// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.feature.NameTagFeatureRenderer.Submit;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Keeps the name tags of a frame: those drawn depth-tested and those seen through walls. */
public class SubmitNodeCollection implements SubmitNodeCollector {
    public final Submits nameTags = new Submits();
    public final Submits seeThroughNameTags = new Submits();

    @Override
    public void submitNameTag(PoseStack pose, Vec3 position, int yOffset, Component text, boolean seeThrough, int lightCoords, CameraRenderState camera) {
        Matrix4f at = new Matrix4f(pose.last().pose()).translate((float) position.x, (float) position.y + yOffset, (float) position.z);
        nameTags.submit(new Submit(at, 0, 0, text, lightCoords, -1, 0, Font.DisplayMode.NORMAL));
        if (seeThrough) seeThroughNameTags.submit(new Submit(at, 0, 0, text, lightCoords, 0x80FFFFFF, 0, Font.DisplayMode.SEE_THROUGH));
    }

    public static class Submits extends ArrayList<Submit> {
        public void submit(Submit submit) {
            add(submit);
        }
    }
}
