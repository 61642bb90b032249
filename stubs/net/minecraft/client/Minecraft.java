// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;

/** The client: the player, the window, the open screen and the managers the mod reaches. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player = new LocalPlayer();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public Screen screen;
    private final Window window = new Window(427, 240);
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    /** Opens a screen sized to the window, or closes the open one with null. */
    public void setScreenAndShow(Screen next) {
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }
}
