// Stand-in for Mojang's Brigadier (the command library Minecraft 26.2 ships), written from its callers in this mod.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandDispatcher.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** word(): one bare word; string(): a quoted phrase or one bare word. */
public final class StringArgumentType implements ArgumentType<String> {
    private final boolean quotable;

    private StringArgumentType(boolean quotable) {
        this.quotable = quotable;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType string() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        if (quotable && reader.canRead() && reader.peek() == '"') return reader.readQuoted();
        String word = reader.readUnquoted();
        if (word.isEmpty()) throw reader.error("Expected a word");
        return word;
    }
}
