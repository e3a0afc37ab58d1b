// Stand-in for Mojang brigadier's CommandDispatcher (com.mojang.brigadier.CommandDispatcher): a tree of literal nodes, parsed word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    public static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", s -> true, null);

    /**
     * Returns the node under root after merging, so re-registering a literal gives the existing
     * node; brigadier returns the newly built one.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return root.getChild(command.getLiteral());
    }

    /** Runs a command typed without its leading slash, e.g. "commandstaff undo"; errors carry brigadier's cursor. */
    public int execute(String input, S source) throws CommandSyntaxException {
        LiteralCommandNode<S> node = root;
        int cursor = 0;
        while (true) {
            int end = input.indexOf(' ', cursor);
            if (end < 0) {
                end = input.length();
            }
            LiteralCommandNode<S> child = node.getChild(input.substring(cursor, end));
            if (child == null || !child.canUse(source)) {
                throw new CommandSyntaxException(node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT, input, cursor);
            }
            node = child;
            cursor = end;
            if (cursor >= input.length()) {
                break;
            }
            if (cursor + 1 >= input.length()) {
                throw new CommandSyntaxException(UNKNOWN_ARGUMENT, input, cursor);
            }
            cursor++;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN_COMMAND, input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
