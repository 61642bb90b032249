// Stand-in for Mojang's Brigadier (the command library Minecraft 26.2 ships), written from its callers in this mod.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandDispatcher.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A number, refused when it lies outside [min, max]. */
public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double min;
    private final double max;

    private DoubleArgumentType(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public static DoubleArgumentType doubleArg() {
        return new DoubleArgumentType(-Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.cursor;
        String token = reader.readUnquoted();
        // Refuses a number ending in a point, such as 1., which Brigadier's number reader accepts.
        if (!token.matches("-?[0-9]*\\.?[0-9]+")) {
            reader.cursor = start;
            throw reader.error("Expected a number, found '" + token + "'");
        }
        double value = Double.parseDouble(token);
        if (value < min || value > max) {
            reader.cursor = start;
            throw reader.error("Number " + value + " is out of range " + min + " to " + max);
        }
        return value;
    }
}
