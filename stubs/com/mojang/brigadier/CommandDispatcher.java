// Stand-in for Mojang's Brigadier (the command library Minecraft 26.2 ships), written from its callers in this mod.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the registered literal/argument tree and runs an input line through it: words are matched
 * from the root down, each argument parsed by its type, and the command of the last node is run.
 */
public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        while (reader.canRead() || node == null) {
            if (node != null) reader.expectSpace();
            CommandSyntaxException failure = null;
            ArgumentBuilder<S, ?> matched = null;
            // Children are tried in registration order and the first that parses wins, whereas
            // Brigadier's dispatcher compares the parses of every relevant child.
            for (ArgumentBuilder<S, ?> child : children) {
                int start = reader.cursor;
                try {
                    Object value = child.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw reader.error("Expected a space after the argument");
                    }
                    if (value != null) arguments.put(child.getName(), value);
                    matched = child;
                    break;
                } catch (CommandSyntaxException e) {
                    reader.cursor = start;
                    if (failure == null || !child.isLiteral()) failure = e;
                }
            }
            if (matched == null) {
                throw failure != null && node != null ? failure : reader.error("Unknown command");
            }
            node = matched;
            children = node.getChildren();
        }
        if (node.getCommand() == null) {
            throw reader.error("Incomplete command: more arguments are needed");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** A cursor over the input line, shared by the argument types. */
    public static class StringReader {
        private final String input;
        public int cursor;

        public StringReader(String input) {
            this.input = input;
        }

        public boolean canRead() {
            return cursor < input.length();
        }

        public char peek() {
            return input.charAt(cursor);
        }

        /**
         * Takes every character up to a space, whereas Brigadier's unquoted string allows only
         * letters, digits and _ - . +.
         */
        public String readUnquoted() {
            int start = cursor;
            while (canRead() && peek() != ' ') cursor++;
            return input.substring(start, cursor);
        }

        public String readQuoted() throws CommandSyntaxException {
            StringBuilder out = new StringBuilder();
            cursor++;
            while (canRead()) {
                char c = input.charAt(cursor++);
                // Keeps any escaped character, whereas Brigadier accepts only an escaped backslash
                // or quote and rejects other escapes.
                if (c == '\\' && canRead()) out.append(input.charAt(cursor++));
                else if (c == '"') return out.toString();
                else out.append(c);
            }
            throw error("Unclosed quoted string");
        }

        void expectSpace() throws CommandSyntaxException {
            if (!canRead() || peek() != ' ') throw error("Expected a space");
            cursor++;
        }

        public CommandSyntaxException error(String message) {
            return new CommandSyntaxException(message + " at position " + cursor + ": " + input.substring(0, cursor) + "<--[HERE]");
        }
    }
}
