// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
package net.minecraft.client.renderer.state.level;

/** The state of the level for one frame. */
public class LevelRenderState {
    public CameraRenderState cameraRenderState = new CameraRenderState();
}
