// Stand-in for Fabric API (client events, HUD, key mappings, client commands), written from its callers in this mod.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    /** Every registered mapping; the host presses those bound to a key. */
    public static final List<KeyMapping> MAPPINGS = new CopyOnWriteArrayList<>();

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        MAPPINGS.add(mapping);
        return mapping;
    }
}
