// Stand-in for Brigadier's Suggestions: the texts offered for the argument being typed.
package com.mojang.brigadier.suggestion;

import java.util.List;

public final class Suggestions {
    private final int start;
    private final List<String> list;

    public Suggestions(int start, List<String> list) {
        this.start = start;
        this.list = List.copyOf(list);
    }

    /**
     * Where in the command line the argument being typed starts.
     */
    public int getStart() {
        return start;
    }

    public List<String> getList() {
        return list;
    }
}
