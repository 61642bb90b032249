// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Where the camera is and where it looks, in degrees: yaw 0 looks along +Z, positive pitch down. */
public class CameraRenderState {
    public Vec3 pos;
    public float yRot;
    public float xRot;
    public Quaternionf orientation = new Quaternionf();
}
