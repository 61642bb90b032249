// Stand-in for Fabric API (client events, HUD, key mappings, client commands), written from its callers in this mod.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

/** Where a client command's feedback goes: the chat. */
@FunctionalInterface
public interface FabricClientCommandSource {
    void sendFeedback(Component message);
}
