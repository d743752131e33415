// Stand-in for the Minecraft client: a sprite's size.
package net.minecraft.client.renderer.texture;

public record SpriteContents(int width, int height) {
}
