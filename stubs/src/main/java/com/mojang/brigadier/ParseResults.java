// Stand-in for Brigadier's ParseResults: the node reached by parsing an input, or why parsing failed.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public record ParseResults<S>(String input, S source, CommandNode<S> node, CommandSyntaxException exception) {}
