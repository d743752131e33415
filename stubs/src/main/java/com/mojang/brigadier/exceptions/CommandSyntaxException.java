// Stand-in for Mojang's Brigadier (not on Maven Central): an unknown, incomplete or bad command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
