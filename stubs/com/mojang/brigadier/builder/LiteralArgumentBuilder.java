// Stand-in for Mojang's Brigadier (the command library Minecraft 26.2 ships), written from its callers in this mod.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.CommandDispatcher.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A node matched by one fixed word. */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    public LiteralArgumentBuilder(String literal) {
        super(literal);
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public boolean isLiteral() {
        return true;
    }

    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        if (!reader.readUnquoted().equals(getName())) throw reader.error("Unknown argument, expected " + getName());
        return null;
    }
}
