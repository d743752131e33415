// Stand-in for Minecraft: a player, whose messages go to the output that the game hands in.
package net.minecraft.world.entity.player;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class Player extends Entity {

    private final UUID uuid = UUID.randomUUID();
    private final Consumer<String> output;

    public Player(Consumer<String> output) {
        this.output = output;
    }

    public UUID getUUID() {
        return uuid;
    }

    /** @param actionBar shown above the hotbar instead of in chat */
    public void displayClientMessage(Component message, boolean actionBar) {
        // Unlike Minecraft, actionBar is ignored here.
        output.accept(message.getString());
    }
}
