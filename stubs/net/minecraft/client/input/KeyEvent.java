// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
package net.minecraft.client.input;

/** A key pressed while a screen is open, by GLFW key code. */
public record KeyEvent(int key) {
}
