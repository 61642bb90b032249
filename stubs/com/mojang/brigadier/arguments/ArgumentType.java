// Stand-in for Mojang's Brigadier (the command library Minecraft 26.2 ships), written from its callers in this mod.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandDispatcher.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
