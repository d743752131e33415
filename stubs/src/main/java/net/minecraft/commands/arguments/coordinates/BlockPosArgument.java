// Stand-in for Minecraft: a block position argument, three integers.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument {

    public static ArgumentType<BlockPos> blockPos() {
        // Plain integers only; the game also accepts ~ and ^ coordinates.
        return words -> {
            if (words.size() < 3) throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
            int[] xyz = new int[3];
            for (int i = 0; i < 3; i++) {
                String word = words.poll();
                try {
                    xyz[i] = Integer.parseInt(word);
                } catch (NumberFormatException e) {
                    throw new CommandSyntaxException("Invalid integer '" + word + "'");
                }
            }
            return new BlockPos(xyz[0], xyz[1], xyz[2]);
        };
    }

    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        // Skips the game's check that the position is loaded and inside the world.
        return context.getArgument(name, BlockPos.class);
    }
}
