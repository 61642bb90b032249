// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
package net.minecraft.client.input;

/** A mouse button going down or up at a point of the screen; button 0 is the left one. */
public record MouseButtonEvent(double x, double y, int button) {
}
