/*
 * Subscribes to block place and break events and passes them to the shared LayerManager. A
 * placement by a player is added to that player's active layer and reported on the action bar. Any
 * break removes the position from every layer.
 */
package com.sylalor.layer;

import com.sylalor.ModelExporterMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * ブロックの設置・破壊を監視して、アクティブなレイヤーに記録する。
 */
@EventBusSubscriber(modid = ModelExporterMod.MOD_ID)
public class LayerBlockTracker {

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Placements by non-player entities are ignored, because active layers are looked up by
        // player.
        if (!(event.getEntity() instanceof Player player)) return;
        BlockPos pos = event.getPos();
        BlockState state = event.getPlacedBlock();

        LayerManager manager = LayerManager.getInstance();
        manager.recordBlockPlace(player, pos, state).ifPresent(layerName ->
            player.displayClientMessage(
                Component.literal("§7[§aModelExporter§7] Block added to layer: §e" + layerName),
                true // actionbar
            )
        );
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        LayerManager.getInstance().recordBlockBreak(event.getPos());
    }
}
