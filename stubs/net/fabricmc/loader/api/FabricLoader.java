// Stand-in for Fabric Loader, written from its callers in this mod; the launcher in net.minecraft.client.main plays the loader.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** config/ under the working directory, as in a game folder. */
    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }
}
