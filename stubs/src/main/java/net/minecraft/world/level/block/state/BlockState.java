// Stand-in for Minecraft: a placed block's state, its block and property values.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {

    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block) {
        this(block, Map.of());
    }

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    /**
     * Only minecraft:air gives INVISIBLE here; the game's cave_air, void_air and barrier blocks
     * give it too.
     */
    public RenderShape getRenderShape() {
        return "minecraft:air".equals(String.valueOf(BuiltInRegistries.BLOCK.getKey(block)))
                ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }
}
