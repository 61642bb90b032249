// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
package net.minecraft.client;

public class MouseHandler {
    /** The mouse is grabbed by the game while no screen is open. */
    public boolean isMouseGrabbed() {
        return Minecraft.getInstance().screen == null;
    }
}
