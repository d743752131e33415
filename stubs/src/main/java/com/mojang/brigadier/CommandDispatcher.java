// Stand-in for Mojang's Brigadier (not on Maven Central): parses a command word by word against
// the registered tree (literals, requirements, argument types) and runs the matched node's command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {

    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    /**
     * Returns nothing here, whereas Brigadier's register returns the built literal node.
     */
    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Deque<String> words = new ArrayDeque<>(Arrays.asList(input.trim().split("\\s+")));
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S> node = root;
        while (!words.isEmpty()) {
            node = parseChild(node, words, source, arguments);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S> parseChild(ArgumentBuilder<S> node, Deque<String> words, S source,
                                          Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command at: " + String.join(" ", words));
        // Children are tried in registration order and the first that parses wins; Brigadier
        // returns a matching literal alone, ahead of argument siblings.
        for (ArgumentBuilder<S> child : node.getArguments()) {
            if (!child.getRequirement().test(source)) continue;
            if (child.getType() == null) {
                if (child.getName().equals(words.peek())) {
                    words.poll();
                    return child;
                }
                continue;
            }
            Deque<String> rest = new ArrayDeque<>(words);
            try {
                arguments.put(child.getName(), child.getType().parse(rest));
            } catch (CommandSyntaxException e) {
                error = e;
                continue;
            }
            while (words.size() > rest.size()) words.poll();
            return child;
        }
        throw error;
    }
}
