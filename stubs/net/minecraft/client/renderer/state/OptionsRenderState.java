// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
// Mixins are not applied here: this keeps its own getBackgroundOpacity.
package net.minecraft.client.renderer.state;

/** The options a frame is drawn with. */
public class OptionsRenderState {
    /** The name-tag background's opacity: a quarter in the game's default options. */
    public float getBackgroundOpacity(float fallback) {
        return 0.25f;
    }
}
