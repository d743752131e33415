// Stand-in for Mojang's Brigadier (not on Maven Central): single-word string arguments.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType {

    private StringArgumentType() {}

    public static ArgumentType<String> word() {
        return words -> {
            String word = words.poll();
            // Brigadier reads only up to the first character outside this set.
            if (!word.matches("[0-9A-Za-z_.+-]+")) throw new CommandSyntaxException("Invalid word: " + word);
            return word;
        };
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }
}
