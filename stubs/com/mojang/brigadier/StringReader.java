// Stand-in for Brigadier's StringReader: a cursor over a command line that argument types read from.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /**
     * Reads up to the next space or quote.
     */
    public String readUnquotedWord() {
        int start = cursor;
        while (canRead() && peek() != ' ' && peek() != '"' && peek() != '\'') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /**
     * Reads a text in double or single quotes, where a backslash escapes the next character.
     */
    public String readQuotedString() throws CommandSyntaxException {
        int start = cursor;
        char quote = peek();
        skip();
        StringBuilder text = new StringBuilder();
        while (canRead()) {
            char c = peek();
            skip();
            if (c == '\\' && canRead()) {
                text.append(peek());
                skip();
            } else if (c == quote) {
                return text.toString();
            } else {
                text.append(c);
            }
        }
        cursor = start;
        throw new CommandSyntaxException("Unclosed quoted text", string, start);
    }
}
