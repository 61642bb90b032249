// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/** Takes what a frame of the level draws. */
public interface SubmitNodeCollector {
    void submitNameTag(PoseStack pose, Vec3 position, int yOffset, Component text, boolean seeThrough, int lightCoords, CameraRenderState camera);
}
