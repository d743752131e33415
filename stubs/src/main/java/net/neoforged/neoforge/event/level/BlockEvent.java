// Stand-in for NeoForge: events of a block at a position.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

/**
 * Subclasses here cannot be cancelled, unlike NeoForge's block events.
 */
public abstract class BlockEvent extends Event {

    private final BlockPos pos;

    protected BlockEvent(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** An entity, such as a player, placed a block. */
    public static class EntityPlaceEvent extends BlockEvent {

        private final Entity entity;
        private final BlockState placedBlock;

        public EntityPlaceEvent(Entity entity, BlockPos pos, BlockState placedBlock) {
            super(pos);
            this.entity = entity;
            this.placedBlock = placedBlock;
        }

        public Entity getEntity() {
            return entity;
        }

        public BlockState getPlacedBlock() {
            return placedBlock;
        }
    }

    /** A block was broken. */
    public static class BreakEvent extends BlockEvent {
        public BreakEvent(BlockPos pos) {
            super(pos);
        }
    }
}
