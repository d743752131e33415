/*
 * Builds one texture atlas for a set of block states on the client. For each state and each of the
 * six directions it picks a sprite, draws a 16x16 copy into a near-square grid, and records the
 * tile's normalized UV rectangle under a "blockKey:face" key. Keys come from blockStateKey, so
 * callers that look up UVs must build their keys the same way. saveAtlas writes the resulting
 * image as a PNG.
 */
package com.sylalor.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * BakedModel から per-Direction テクスチャをアトラスに集約するユーティリティ。
 * クライアント専用。
 *
 * 各ブロックの {@link Direction} ごとにテクスチャを取得し、
 * UV付きのアトラス PNG を生成する。
 */
public class TextureBaker {

    public static final int TILE_SIZE = 16;

    /**
     * 指定ブロック集合のテクスチャをアトラスに統合し、
     * アトラス画像と "blockKey:faceName" → UV配列のマップを返す。
     *
     * @param states エクスポート対象ブロックの状態集合
     * @return アトラス結果
     * @throws IllegalStateException クライアント環境以外から呼ばれた場合
     */
    public static BakeResult bake(Collection<BlockState> states) {
        // Minecraft and its block renderer exist only on the client, so a call from a server fails
        // here instead of partway through.
        if (!FMLEnvironment.dist.isClient()) {
            throw new IllegalStateException("Client-only.");
        }

        Minecraft mc = Minecraft.getInstance();
        // Use LinkedHashMap to preserve order; key is "blockKey:faceName"
        Map<String, TextureAtlasSprite> spriteMap = new LinkedHashMap<>();
        // A fixed seed hands getQuads the same random source on every bake.
        RandomSource random = RandomSource.create(42L);

        // 1. 収集 - 各ブロックの各Directionからスプライトを取得
        for (BlockState state : states) {
            // 不可視ブロックはスキップ
            if (state.getRenderShape() == RenderShape.INVISIBLE) {
                continue;
            }

            String blockKey = blockStateKey(state);
            BakedModel model = mc.getBlockRenderer().getBlockModel(state);

            for (Direction dir : Direction.values()) {
                // Only the quads culled to this direction are fetched, and only the first quad's
                // sprite is kept for the face.
                List<BakedQuad> quads = model.getQuads(state, dir, random);
                if (!quads.isEmpty()) {
                    TextureAtlasSprite sprite = quads.get(0).getSprite();
                    String key = blockKey + ":" + dir.getName();
                    spriteMap.put(key, sprite);
                }
            }
        }

        // 2. 該当面が空のdirectionにはgetParticleIconのフォールバック
        for (BlockState state : states) {
            // This pass covers every state, invisible ones included, so each state ends up with
            // six keys. putIfAbsent keeps the sprites found in the first pass.
            String blockKey = blockStateKey(state);
            BakedModel model = mc.getBlockRenderer().getBlockModel(state);
            TextureAtlasSprite particleSprite = model.getParticleIcon();
            for (Direction dir : Direction.values()) {
                String key = blockKey + ":" + dir.getName();
                spriteMap.putIfAbsent(key, particleSprite);
            }
        }

        // 3. 配置計算
        int count = spriteMap.size();
        // For 13 sprites, columns = ceil(sqrt 13) = 4 and rows = ceil(13/4) = 4, which gives a
        // 64x64 atlas.
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (int) Math.ceil((double) count / columns);
        int atlasW = columns * TILE_SIZE;
        int atlasH = rows * TILE_SIZE;

        BufferedImage atlas = new BufferedImage(atlasW, atlasH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = atlas.createGraphics();

        // 4. 描画
        Map<String, int[]> positions = new LinkedHashMap<>(); // key → [px, py]
        List<String> spriteKeys = new ArrayList<>(spriteMap.keySet());
        for (int i = 0; i < spriteKeys.size(); i++) {
            String key = spriteKeys.get(i);
            TextureAtlasSprite sprite = spriteMap.get(key);
            // Tiles are placed row by row: with 4 columns, index 5 lands at px 16, py 16.
            int px = (i % columns) * TILE_SIZE;
            int py = (i / columns) * TILE_SIZE;
            positions.put(key, new int[]{px, py});

            BufferedImage img = extract(sprite);
            g.drawImage(img, px, py, TILE_SIZE, TILE_SIZE, null);
        }
        g.dispose();

        // 5. UV配列を計算してマップに変換
        Map<String, float[]> uvMap = new LinkedHashMap<>();
        for (Map.Entry<String, int[]> e : positions.entrySet()) {
            int[] p = e.getValue();
            // Continuing the 64x64 example, the tile at (16,16) gets u0 = v0 = 0.25 and u1 = v1 =
            // 0.5.
            float u0 = (float) p[0] / atlasW;
            float v0 = (float) p[1] / atlasH;
            float u1 = (float)(p[0] + TILE_SIZE) / atlasW;
            float v1 = (float)(p[1] + TILE_SIZE) / atlasH;
            uvMap.put(e.getKey(), new float[]{u0, v0, u1, v1});
        }

        return new BakeResult(atlas, uvMap);
    }

    public static void saveAtlas(BufferedImage atlas, Path path) throws IOException {
        ImageIO.write(atlas, "PNG", path.toFile());
    }

    /**
     * スプライトの先頭フレームのピクセルを TILE_SIZE × TILE_SIZE に
     * 最近傍でリサンプルしてイメージを返す。
     */
    private static BufferedImage extract(TextureAtlasSprite sprite) {
        // These are the width and height of the sprite's own image, not its place in the game's
        // atlas.
        int srcW = sprite.contents().width();
        int srcH = sprite.contents().height();

        BufferedImage img = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < TILE_SIZE; y++) {
            for (int x = 0; x < TILE_SIZE; x++) {
                // Integer nearest-neighbour sampling: a 32-pixel-wide sprite maps x = 3 to srcX =
                // 6, and a 16-pixel one maps straight through.
                int srcX = (x * srcW) / TILE_SIZE;
                int srcY = (y * srcH) / TILE_SIZE;
                int pixel = sprite.getPixelRGBA(0, srcX, srcY); // ABGR, as the sprite's NativeImage holds it
                // Keeps the alpha and green bytes and swaps the lowest and third bytes, turning
                // the sprite's ABGR into the ARGB order that setRGB expects.
                img.setRGB(x, y, (pixel & 0xFF00FF00) | (pixel & 0xFF) << 16 | (pixel >> 16) & 0xFF);
            }
        }
        return img;
    }

    /** blockKey を安定したファイル/タグ名に変換する */
    public static String blockStateKey(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // id.toString() is like "minecraft:stone" → "minecraft_stone"; then each property, e.g. "_axis_x"
        StringBuilder key = new StringBuilder(id.toString().replace(":", "_").replace("/", "_"));
        // Different states of one block differ only in this suffix, so the face keys of different
        // states do not collide.
        state.getValues().forEach((property, value) -> key.append('_').append(property.getName()).append('_').append(value));
        return key.toString();
    }

    public static class BakeResult {
        public final BufferedImage atlas;
        public final Map<String, float[]> uvMap; // key: "blockKey:faceName" -> [u0, v0, u1, v1]
        /**
         * Width and height are copied from the atlas at construction, so callers can read the size
         * without touching the image.
         */
        public final int width;
        public final int height;

        public BakeResult(BufferedImage atlas, Map<String, float[]> uvMap) {
            this.atlas  = atlas;
            this.uvMap  = uvMap;
            this.width  = atlas.getWidth();
            this.height = atlas.getHeight();
        }
    }
}
