// Stand-in for Fabric API (client events, HUD, key mappings, client commands), written from its callers in this mod.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** HUD elements drawn each frame in the order they were added. */
public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    public static Iterable<HudElement> elements() {
        return ELEMENTS.values();
    }

    @FunctionalInterface
    public interface HudElement {
        void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
    }
}
