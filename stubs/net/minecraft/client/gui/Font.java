// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** A fixed-width font: 6 px for each visible character; § codes take no room. */
public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') i++;
            else width += CHAR_WIDTH;
        }
        return width;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of text no wider than maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') {
                i++;
            } else if ((width += CHAR_WIDTH) > maxWidth) {
                return text.substring(0, i);
            }
        }
        return text;
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH
    }
}
