// Stand-in for Minecraft: a block state property by name, such as a log's "axis".
package net.minecraft.world.level.block.state.properties;

public record Property<T extends Comparable<T>>(String name) {

    public String getName() {
        return name;
    }
}
