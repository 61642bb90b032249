// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The game window: its size in GUI pixels and the keys held down in it. */
public class Window {
    private final int width;
    private final int height;
    public final Set<Integer> heldKeys = ConcurrentHashMap.newKeySet();

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getGuiScaledWidth() {
        return width;
    }

    public int getGuiScaledHeight() {
        return height;
    }
}
