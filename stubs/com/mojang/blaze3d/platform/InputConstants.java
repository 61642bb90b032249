// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    /** Whether a GLFW key is held down in the window. */
    public static boolean isKeyDown(Window window, int key) {
        return window.heldKeys.contains(key);
    }
}
