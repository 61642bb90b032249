// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    /** Printed instead of played. */
    public void play(SimpleSoundInstance sound) {
        System.out.println("[sound] " + sound.sound().location() + " pitch " + sound.pitch());
    }
}
