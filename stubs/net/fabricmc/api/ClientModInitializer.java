// Stand-in for Fabric Loader, written from its callers in this mod; the launcher in net.minecraft.client.main plays the loader.
package net.fabricmc.api;

/** The client entrypoint a mod names in fabric.mod.json. */
public interface ClientModInitializer {
    void onInitializeClient();
}
