// Stand-in for Brigadier's CommandDispatcher: keeps the command tree, runs command lines and suggests.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * A command line is words separated by single spaces. At each node the first child that reads the
 * next word wins; when none does, the first child's error is reported.
 */
public final class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public void register(LiteralArgumentBuilder<S> command) {
        // In this stub, a second literal with the same name replaces the first; Brigadier merges
        // the two into one node.
        root.addChild(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (true) {
            int start = reader.getCursor();
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            for (CommandNode<S> child : node.getChildren()) {
                reader.setCursor(start);
                try {
                    Object value = child.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected a space", input, reader.getCursor());
                    }
                    if (!child.isLiteral()) {
                        arguments.put(child.getName(), value);
                    }
                    next = child;
                    // In this stub, the first child that parses wins; Brigadier parses every
                    // relevant child and keeps the best result.
                    break;
                } catch (CommandSyntaxException e) {
                    if (error == null) {
                        error = e;
                    }
                }
            }
            if (next == null) {
                throw error != null ? error : new CommandSyntaxException("Too many arguments", input, start);
            }
            node = next;
            if (!reader.canRead()) {
                break;
            }
            reader.skip();
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command", input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /**
     * Suggests values for the word being typed at the end of the input.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // This stub takes raw text and a source, whereas Brigadier's method takes parse results.
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        boolean descended = true;
        while (descended) {
            descended = false;
            int start = reader.getCursor();
            for (CommandNode<S> child : node.getChildren()) {
                reader.setCursor(start);
                try {
                    Object value = child.parse(reader);
                    if (reader.canRead() && reader.peek() == ' ') {
                        if (!child.isLiteral()) {
                            arguments.put(child.getName(), value);
                        }
                        reader.skip();
                        node = child;
                        descended = true;
                        break;
                    }
                } catch (CommandSyntaxException ignored) {
                    // This child does not read the word; try the next one.
                }
            }
            if (!descended) {
                reader.setCursor(start);
            }
        }

        int start = reader.getCursor();
        CommandContext<S> context = new CommandContext<>(source, input, arguments);
        List<String> list = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
            if (child.isLiteral()) {
                list.addAll(builder.suggest(child.getName()).build().getList());
            } else if (child.getSuggestions() != null) {
                try {
                    list.addAll(child.getSuggestions().getSuggestions(context, builder).join().getList());
                } catch (CommandSyntaxException ignored) {
                    // A provider that cannot suggest adds nothing.
                }
            }
        }
        // This stub drops duplicates and keeps child order; Brigadier's Suggestions sorts them by
        // text.
        return CompletableFuture.completedFuture(new Suggestions(start, list.stream().distinct().toList()));
    }
}
