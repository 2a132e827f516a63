// Stand-in for Brigadier's CommandSyntaxException: a command line that does not parse.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    /**
     * The reason, then the command line with ">>" where the problem starts.
     */
    @Override
    public String getMessage() {
        return super.getMessage() + ": " + input.substring(0, cursor) + ">>" + input.substring(cursor);
    }
}
