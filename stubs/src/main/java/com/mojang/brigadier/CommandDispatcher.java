// Stand-in for Brigadier's CommandDispatcher: a tree of literal commands, parsed word by word and run.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.*;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String input, S source) {
        CommandNode<S> node = root;
        for (String word : input.trim().split(" +")) {
            CommandNode<S> next = word.isEmpty() ? null : node.getChild(word);
            if (next == null || !next.canUse(source)) return new ParseResults<>(input, source, null, new CommandSyntaxException("Unknown or incomplete command: " + input));
            node = next;
        }
        if (node.getCommand() == null) return new ParseResults<>(input, source, null, new CommandSyntaxException("Unknown or incomplete command: " + input));
        return new ParseResults<>(input, source, node, null);
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.exception() != null) throw parse.exception();
        return parse.node().getCommand().run(new CommandContext<>(parse.source(), parse.input()));
    }
}
