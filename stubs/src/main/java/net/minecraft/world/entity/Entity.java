// Stand-in for Minecraft: anything in the world that can place a block.
package net.minecraft.world.entity;

public class Entity {
}
