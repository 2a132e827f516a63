// Stand-in for Brigadier's StringArgumentType: one word, or a word or quoted text.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean quotable;

    private StringArgumentType(boolean quotable) {
        this.quotable = quotable;
    }

    /**
     * A single word, or a text in quotes that may hold spaces.
     */
    public static StringArgumentType string() {
        return new StringArgumentType(true);
    }

    /**
     * A single word without spaces or quotes.
     */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (quotable && reader.canRead() && (reader.peek() == '"' || reader.peek() == '\'')) {
            return reader.readQuotedString();
        }
        String word = reader.readUnquotedWord();
        if (word.isEmpty()) {
            throw new CommandSyntaxException(quotable ? "Expected a word or quoted text" : "Expected a word", reader.getString(), start);
        }
        return word;
    }
}
