// Stand-in for the Minecraft client: its game directory and block renderer.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;

public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    /** Set by whoever starts the game. */
    public File gameDirectory = new File(".");

    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }
}
