// Stand-in for Minecraft: a placed block's state (one per block kind here).
package net.minecraft.world.level.block.state;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;

public class BlockState {

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public RenderShape getRenderShape() {
        return "minecraft:air".equals(String.valueOf(BuiltInRegistries.BLOCK.getKey(block)))
                ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }
}
