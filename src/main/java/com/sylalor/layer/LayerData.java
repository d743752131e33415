/*
 * Holds one named layer of a model: the blocks placed into it, keyed by position in the order they
 * were added, plus an optional parent layer name and an optional manual pivot. The block map
 * changes only through addBlock and removeBlock, and readers get a read-only view of it.
 * getEffectivePivot turns either the manual pivot or the bounding box of the blocks into a centre
 * point.
 */
package com.sylalor.layer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 1レイヤー（モデルのボーン）分のブロック、親、ピボット。
 */
public class LayerData {

    private final String name;
    /**
     * Putting a position that is already present replaces its state but keeps its first place in
     * the order, as LinkedHashMap does.
     */
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private String parentName;
    private BlockPos pivotPos;

    public LayerData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // ----------------------------------------------------------------
    // Blocks
    // ----------------------------------------------------------------

    /** 設置順のブロック（読み取り専用） */
    public Map<BlockPos, BlockState> getBlocks() {
        // A live read-only view, so blocks added later show through a view taken earlier.
        return Collections.unmodifiableMap(blocks);
    }

    public int getBlockCount() {
        return blocks.size();
    }

    public void addBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    public void removeBlock(BlockPos pos) {
        blocks.remove(pos);
    }

    // ----------------------------------------------------------------
    // Parent and pivot (null clears)
    // ----------------------------------------------------------------

    public Optional<String> getParentName() {
        return Optional.ofNullable(parentName);
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public Optional<BlockPos> getPivotPos() {
        return Optional.ofNullable(pivotPos);
    }

    public void setPivotPos(BlockPos pivotPos) {
        this.pivotPos = pivotPos;
    }

    /**
     * 手動ピボットがあればそのブロックの中心、なければ全ブロックの外接箱の中心。
     * @return {x, y, z}。ブロックがない場合は原点。
     */
    public double[] getEffectivePivot() {
        if (pivotPos != null) {
            // A manual pivot names a block, so its centre is half a block further on each axis: 4,
            // -5, 6 gives 4.5, -4.5, 6.5.
            return new double[]{pivotPos.getX() + 0.5, pivotPos.getY() + 0.5, pivotPos.getZ() + 0.5};
        }
        if (blocks.isEmpty()) return new double[]{0, 0, 0};

        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos pos : blocks.keySet()) {
            minX = Math.min(minX, pos.getX()); maxX = Math.max(maxX, pos.getX());
            minY = Math.min(minY, pos.getY()); maxY = Math.max(maxY, pos.getY());
            minZ = Math.min(minZ, pos.getZ()); maxZ = Math.max(maxZ, pos.getZ());
        }
        // The 1 is added because a block spans its coordinate up to coordinate+1: blocks at x 0
        // and 2 give (0+2+1)/2 = 1.5, the middle of 0..3.
        return new double[]{(minX + maxX + 1) / 2.0, (minY + maxY + 1) / 2.0, (minZ + maxZ + 1) / 2.0};
    }
}
