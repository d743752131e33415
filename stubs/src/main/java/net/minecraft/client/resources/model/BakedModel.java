// Stand-in for the Minecraft client: a block model, one quad per face when the block is visible.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class BakedModel {

    private final TextureAtlasSprite sprite;
    private final boolean visible;

    public BakedModel(TextureAtlasSprite sprite, boolean visible) {
        this.sprite = sprite;
        this.visible = visible;
    }

    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        return visible ? List.of(new BakedQuad(sprite)) : List.of();
    }

    public TextureAtlasSprite getParticleIcon() {
        return sprite;
    }
}
