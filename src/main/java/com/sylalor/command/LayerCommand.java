/*
 * Registers the /layer command tree and turns each subcommand into calls on the shared
 * LayerManager singleton and on individual LayerData objects. Create, delete, parent and pivot
 * edits change the stored layers that /export later reads. Select and deselect set or clear the
 * calling player's active layer. Handlers check names against the manager before acting. Several
 * refusals return 0, while create and delete return 1 whether or not they succeed.
 */
package com.sylalor.command;

import com.sylalor.layer.LayerData;
import com.sylalor.layer.LayerManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LayerCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every name argument uses StringArgumentType.word(), so layer names cannot contain
        // spaces. The pivot branch reads its position with getLoadedBlockPos, which rejects
        // positions that are not loaded before setPivot is reached.
        dispatcher.register(
            Commands.literal("layer")
                .requires(src -> src.hasPermission(0))

                .then(Commands.literal("create")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> createLayer(ctx,
                            StringArgumentType.getString(ctx, "name")))))

                .then(Commands.literal("select")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> selectLayer(ctx,
                            StringArgumentType.getString(ctx, "name")))))

                .then(Commands.literal("deselect")
                    .executes(LayerCommand::deselectLayer))

                .then(Commands.literal("delete")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> deleteLayer(ctx,
                            StringArgumentType.getString(ctx, "name")))))

                .then(Commands.literal("list")
                    .executes(LayerCommand::listLayers))

                .then(Commands.literal("info")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> layerInfo(ctx,
                            StringArgumentType.getString(ctx, "name")))))

                .then(Commands.literal("parent")
                    .then(Commands.argument("child", StringArgumentType.word())
                        .then(Commands.argument("parent", StringArgumentType.word())
                            .executes(ctx -> setParent(ctx,
                                StringArgumentType.getString(ctx, "child"),
                                StringArgumentType.getString(ctx, "parent"))))))

                .then(Commands.literal("unparent")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> unparent(ctx,
                            StringArgumentType.getString(ctx, "name")))))

                .then(Commands.literal("pivot")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                            .executes(ctx -> setPivot(ctx,
                                StringArgumentType.getString(ctx, "name"),
                                BlockPosArgument.getLoadedBlockPos(ctx, "pos"))))))

                .then(Commands.literal("clearpivot")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> clearPivot(ctx,
                            StringArgumentType.getString(ctx, "name")))))
        );
    }

    /**
     * The manager returns false when the name is already taken, and nothing else changes in that
     * case.
     */
    private static int createLayer(CommandContext<CommandSourceStack> ctx, String name) {
        LayerManager mgr = LayerManager.getInstance();
        if (mgr.createLayer(name)) {
            sendSuccess(ctx, "§aCreated layer §e" + name + "§a. Use §f/layer select " + name + " §ato start building on it.");
        } else {
            sendError(ctx, "A layer named §e" + name + " §calready exists.");
        }
        return 1;
    }

    /**
     * The layer name is checked before the player, so a non-player source naming a missing layer
     * gets the missing-layer error first.
     */
    private static int selectLayer(CommandContext<CommandSourceStack> ctx, String name) {
        LayerManager mgr = LayerManager.getInstance();
        if (!mgr.hasLayer(name)) {
            sendError(ctx, "No layer named §e" + name + "§c. Use §f/layer create " + name + " §cfirst.");
            return 0;
        }
        // getPlayer yields null for sources such as the server console, and an active layer can
        // only be set for a player.
        Player player = ctx.getSource().getPlayer();
        if (player == null) { sendError(ctx, "Must be run by a player."); return 0; }
        // The active layer is stored per player, so several players can build into different
        // layers at the same time.
        mgr.setActiveLayer(player, name);
        sendSuccess(ctx, "§aActive layer set to §e" + name + "§a. Blocks you place will be recorded here.");
        return 1;
    }

    private static int deselectLayer(CommandContext<CommandSourceStack> ctx) {
        Player player = ctx.getSource().getPlayer();
        if (player == null) { sendError(ctx, "Must be run by a player."); return 0; }
        // Refused for non-players for the same reason as select, because the active layer is tied
        // to a player.
        LayerManager.getInstance().clearActiveLayer(player);
        sendSuccess(ctx, "§aDeselected active layer. Blocks placed will not be recorded.");
        return 1;
    }

    /**
     * The manager's boolean result decides which message is sent; the return value is 1 either
     * way.
     */
    private static int deleteLayer(CommandContext<CommandSourceStack> ctx, String name) {
        if (LayerManager.getInstance().deleteLayer(name)) {
            sendSuccess(ctx, "§aDeleted layer §e" + name + "§a.");
        } else {
            sendError(ctx, "No layer named §e" + name + "§c found.");
        }
        return 1;
    }

    /**
     * An empty registry is treated as information rather than failure, so it replies in gray and
     * returns 1.
     */
    private static int listLayers(CommandContext<CommandSourceStack> ctx) {
        Collection<LayerData> layers = LayerManager.getInstance().getAllLayers();
        if (layers.isEmpty()) {
            sendInfo(ctx, "No layers exist yet. Use §f/layer create <name> §7to make one.");
            return 1;
        }

        Player player = ctx.getSource().getPlayer();
        // A non-player source has no active layer, so no entry in the list is marked.
        Optional<String> active = player != null
            ? LayerManager.getInstance().getActiveLayerName(player)
            : Optional.empty();

        StringBuilder sb = new StringBuilder("§7=== Layers ===\n");
        for (LayerData layer : layers) {
            // Marks an entry only when the player has an active layer and that layer's name equals
            // this entry's name; otherwise it defaults to false.
            boolean isActive = active.map(a -> a.equals(layer.getName())).orElse(false);
            sb.append(isActive ? "§a▶ " : "§7  ");
            sb.append("§e").append(layer.getName());
            sb.append(" §7(").append(layer.getBlockCount()).append(" blocks)");
            // Layers with a parent show an arrow followed by the parent's name.
            layer.getParentName().ifPresent(p -> sb.append(" §7← ").append(p));
            sb.append("\n");
        }

        final String msg = sb.toString();
        // Sent as one multi-line message without the tag prefix that the helper methods add.
        ctx.getSource().sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }

    private static int layerInfo(CommandContext<CommandSourceStack> ctx, String name) {
        LayerManager mgr = LayerManager.getInstance();
        Optional<LayerData> opt = mgr.getLayer(name);
        if (opt.isEmpty()) {
            sendError(ctx, "No layer named §e" + name + "§c.");
            return 0;
        }

        LayerData layer = opt.get();
        // The label depends only on whether a manual pivot is stored; the numbers always come from
        // getEffectivePivot. Each coordinate is printed with one decimal, so 2.5 shows as 2.5 and
        // 3 shows as 3.0.
        double[] pivot = layer.getEffectivePivot();
        String pivotStr = layer.getPivotPos().isPresent()
                ? String.format("§e%.1f, %.1f, %.1f §7(manual)", pivot[0], pivot[1], pivot[2])
                : String.format("§e%.1f, %.1f, %.1f §7(auto from bounds)", pivot[0], pivot[1], pivot[2]);

        // An empty parent is shown as none (root), matching how /export omits the parent key for
        // such a layer.
        String parent = layer.getParentName().map(p -> "§e" + p).orElse("§7none (root)");

        String info = "§7=== Layer: §e" + name + " §7===\n§7Blocks: §e" + layer.getBlockCount()
                + "\n§7Parent: " + parent
                + "\n§7Pivot: " + pivotStr;

        ctx.getSource().sendSuccess(() -> Component.literal(info), false);
        return 1;
    }

    /**
     * Both names must exist and must differ. Each refusal returns 0 before anything is changed.
     */
    private static int setParent(CommandContext<CommandSourceStack> ctx, String child, String parent) {
        LayerManager mgr = LayerManager.getInstance();
        if (!mgr.hasLayer(child)) { sendError(ctx, "No layer named §e" + child + "§c."); return 0; }
        if (!mgr.hasLayer(parent)) { sendError(ctx, "No layer named §e" + parent + "§c."); return 0; }
        if (child.equals(parent)) { sendError(ctx, "A layer cannot be its own parent."); return 0; }

        // hasLayer has already been checked, so ifPresent is expected to find the layer here.
        mgr.getLayer(child).ifPresent(l -> l.setParentName(parent));
        sendSuccess(ctx, "§e" + child + " §ais now parented to §e" + parent + "§a.");
        return 1;
    }

    private static int unparent(CommandContext<CommandSourceStack> ctx, String name) {
        LayerManager mgr = LayerManager.getInstance();
        if (!mgr.hasLayer(name)) { sendError(ctx, "No layer named §e" + name + "§c."); return 0; }
        // Null is the value used to clear the parent link; clearPivot follows the same convention
        // for the pivot.
        mgr.getLayer(name).ifPresent(l -> l.setParentName(null));
        sendSuccess(ctx, "§e" + name + " §ais now a root bone.");
        return 1;
    }

    private static int setPivot(CommandContext<CommandSourceStack> ctx, String name, BlockPos pos) {
        LayerManager mgr = LayerManager.getInstance();
        if (!mgr.hasLayer(name)) { sendError(ctx, "No layer named §e" + name + "§c."); return 0; }
        // The manual pivot is stored as a whole block position taken from the command argument.
        mgr.getLayer(name).ifPresent(l -> l.setPivotPos(pos));
        sendSuccess(ctx, "§aPivot for §e" + name + " §aset to §e" + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + "§a.");
        return 1;
    }

    private static int clearPivot(CommandContext<CommandSourceStack> ctx, String name) {
        LayerManager mgr = LayerManager.getInstance();
        if (!mgr.hasLayer(name)) { sendError(ctx, "No layer named §e" + name + "§c."); return 0; }
        // Once the stored pivot is cleared, layerInfo labels the pivot as auto from bounds.
        mgr.getLayer(name).ifPresent(l -> l.setPivotPos(null));
        sendSuccess(ctx, "§aPivot for §e" + name + " §acleared — will auto-calculate from bounds.");
        return 1;
    }

    /**
     * Each helper adds the tag prefix; errors use the red colour code and info messages the gray
     * one. Passing false to sendSuccess keeps the reply from being broadcast to other operators.
     */
    private static void sendSuccess(CommandContext<CommandSourceStack> ctx, String msg) {
        ctx.getSource().sendSuccess(() -> Component.literal("[ModelExporter] " + msg), false);
    }
    private static void sendError(CommandContext<CommandSourceStack> ctx, String msg) {
        ctx.getSource().sendFailure(Component.literal("[ModelExporter] §c" + msg));
    }
    private static void sendInfo(CommandContext<CommandSourceStack> ctx, String msg) {
        ctx.getSource().sendSuccess(() -> Component.literal("[ModelExporter] §7" + msg), false);
    }
}
