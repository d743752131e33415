// Stand-in for the Minecraft client: a sprite of one flat colour, given and read as ABGR (red in the
// low byte), the order of the game's NativeImage.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {

    private final SpriteContents contents;
    private final int colour;

    public TextureAtlasSprite(int width, int height, int colour) {
        this.contents = new SpriteContents(width, height);
        this.colour = colour;
    }

    public SpriteContents contents() {
        return contents;
    }

    public int getPixelRGBA(int frame, int x, int y) {
        // Frame, x and y are ignored here; the game reads that pixel.
        return colour;
    }
}
