// Stand-in for Mojang's Brigadier (not on Maven Central): reads an argument's value from the
// remaining words of a command, taking the words it uses.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Deque;

@FunctionalInterface
public interface ArgumentType<T> {
    T parse(Deque<String> words) throws CommandSyntaxException;
}
