// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
package net.minecraft.client;

import net.minecraft.resources.Identifier;

/** A named key binding that counts its presses until they are consumed. */
public class KeyMapping {
    private final String name;
    private final int key;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public int getKey() {
        return key;
    }

    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
