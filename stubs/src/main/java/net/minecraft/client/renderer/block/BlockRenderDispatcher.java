// Stand-in for the Minecraft client: gives each block a model. The game's art is not here, so a
// block state's sprite is a blank 16x16 tile of one flat colour computed from its block's id and values.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {

    public BakedModel getBlockModel(BlockState state) {
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())) + state.getValues();
        TextureAtlasSprite sprite = new TextureAtlasSprite(16, 16, 0xFF000000 | (id.hashCode() & 0xFFFFFF));
        return new BakedModel(sprite, state.getRenderShape() == RenderShape.MODEL);
    }
}
