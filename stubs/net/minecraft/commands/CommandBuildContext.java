// Stand-in for Minecraft 26.2's client (Mojang's game), written from its callers in this mod; no rendering, windowing or sound.
package net.minecraft.commands;

/** What commands may look up while their tree is built (registries in the game; nothing here). */
public class CommandBuildContext {
}
