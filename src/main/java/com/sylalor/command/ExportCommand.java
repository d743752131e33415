/*
 * Implements the /export command, which turns the recorded layers into a textured geometry model
 * on disk. It gathers the distinct block states used by all layers and has TextureBaker bake them
 * into one atlas with a UV lookup. It then writes the atlas as atlas.png and a hand-built JSON
 * model as model.geo.json into a modelexporter folder under the game directory. Each layer becomes
 * one bone, and each block face not touching another block of the same layer becomes a thin cube
 * that takes its texture offset from the atlas.
 */
package com.sylalor.command;

import com.sylalor.layer.LayerData;
import com.sylalor.layer.LayerManager;
import com.sylalor.util.TextureBaker;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.FMLEnvironment;

public class ExportCommand {

    /**
     * Permission level 0 lets any command source run it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("export")
                .requires(src -> src.hasPermission(0))
                .executes(ExportCommand::runExport)
        );
    }

    /**
     * Returns 0 only for the two early refusals; the catch block reports the error and execution
     * continues to the final return.
     */
    private static int runExport(CommandContext<CommandSourceStack> ctx) {
        // Minecraft.getInstance and its game directory exist only on the client distribution, so
        // on a dedicated server the command stops here.
        if (!FMLEnvironment.dist.isClient()) {
            ctx.getSource().sendFailure(Component.literal("Run this on client."));
            return 0;
        }

        LayerManager mgr = LayerManager.getInstance();
        // The iteration order of this collection is the order in which bones are written to the
        // JSON.
        Collection<LayerData> layers = mgr.getLayersSorted();

        if (layers.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("No layers."));
            return 0;
        }

        try {
            // A set, so each distinct state is baked once even when it appears at many positions
            // or in several layers.
            Set<BlockState> states = new HashSet<>();
            for (LayerData l : layers) states.addAll(l.getBlocks().values());

            TextureBaker.BakeResult bake = TextureBaker.bake(states);

            Path dir = Minecraft.getInstance().gameDirectory.toPath().resolve("modelexporter");
            Files.createDirectories(dir);

            // The atlas is written before the JSON. A failure while building or writing the model
            // still leaves atlas.png on disk.
            TextureBaker.saveAtlas(bake.atlas, dir.resolve("atlas.png"));

            String json = buildModelJson(layers, bake);
            Files.writeString(dir.resolve("model.geo.json"), json);

            ctx.getSource().sendSuccess(() -> Component.literal("§aExported optimized model."), false);

        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.literal("Export failed: " + e));
            e.printStackTrace();
        }

        return 1;
    }

    private static String buildModelJson(Collection<LayerData> layers, TextureBaker.BakeResult bake) {

        StringBuilder sb = new StringBuilder();

        sb.append("{\n");
        sb.append("  \"format_version\": \"1.12.0\",\n");
        sb.append("  \"minecraft:geometry\": [\n");
        sb.append("    {\n");
        sb.append("      \"description\": {\n");
        sb.append("        \"identifier\": \"geometry.modelexporter\",\n");
        // The same width and height are used below to turn normalized UVs into pixel offsets.
        sb.append("        \"texture_width\": ").append(bake.width).append(",\n");
        sb.append("        \"texture_height\": ").append(bake.height).append("\n");
        sb.append("      },\n");
        sb.append("      \"bones\": [\n");

        int bi = 0;
        for (LayerData layer : layers) {
            // Writes a comma before every bone after the first, so the array never ends with a
            // trailing comma.
            if (bi++ > 0) sb.append(",\n");

            double[] pivot = layer.getEffectivePivot();

            sb.append("        {\n");
            sb.append("          \"name\": \"").append(layer.getName()).append("\",\n");
            // The parent key is written only when a parent is set, so root bones carry no parent
            // entry.
            layer.getParentName().ifPresent(p ->
                sb.append("          \"parent\": \"").append(p).append("\",\n"));

            sb.append("          \"pivot\": [")
                .append(pivot[0]).append(", ")
                .append(pivot[1]).append(", ")
                .append(pivot[2]).append("],\n");

            sb.append("          \"cubes\": [\n");

            int ci = 0;

            for (var entry : layer.getBlocks().entrySet()) {

                BlockPos pos = entry.getKey();
                BlockState state = entry.getValue();

                for (Direction face : Direction.values()) {

                    // Only blocks of this same layer hide a face; blocks from other layers or the
                    // world do not.
                    BlockPos n = pos.relative(face);

                    // Faces touching another block of the same layer are hidden
                    if (layer.getBlocks().containsKey(n)) continue;

                    String key = TextureBaker.blockStateKey(state) + ":" + face.getName();

                    // The key has the form of the state key, a colon and the face name, and must
                    // match what the baker stored. A missing key falls back to 0,0,1,1, which
                    // gives u = 0 and v = 0.
                    float[] uv = bake.uvMap.getOrDefault(key, new float[]{0,0,1,1});

                    // A normalized u of 0.25 on a 64-pixel-wide atlas gives u = 16.
                    int u = Math.round(uv[0] * bake.width);
                    int v = Math.round(uv[1] * bake.height);

                    // This counter spans every block of the layer, so commas separate all of the
                    // layer's cubes.
                    if (ci++ > 0) sb.append(",\n");

                    // Each visible face becomes a 1x1 slab that is 0.01 thick along the face's
                    // axis; for example, EAST gives size [0.01, 1.0, 1.0].
                    double sx = (face == Direction.EAST || face == Direction.WEST) ? 0.01 : 1.0;
                    double sy = (face == Direction.UP || face == Direction.DOWN) ? 0.01 : 1.0;
                    double sz = (face == Direction.NORTH || face == Direction.SOUTH) ? 0.01 : 1.0;

                    double ox = pos.getX(), oy = pos.getY(), oz = pos.getZ();

                    // Faces on the positive side are shifted by 0.99 so the slab sits flush with
                    // the far side of the cell: an EAST face of a block at x = 3 gets origin x =
                    // 3.99 and reaches 4.0. WEST, DOWN and NORTH faces stay at the block's minimum
                    // corner.
                    switch (face) {
                        case EAST -> ox += 0.99;
                        case UP -> oy += 0.99;
                        case SOUTH -> oz += 0.99;
                        default -> { }
                    }

                    sb.append("            {\n");
                    sb.append("              \"origin\": [")
                        .append(ox).append(", ")
                        .append(oy).append(", ")
                        .append(oz).append("],\n");

                    sb.append("              \"size\": [")
                        .append(sx).append(", ")
                        .append(sy).append(", ")
                        .append(sz).append("],\n");

                    // Only the top-left pixel of the face's atlas region is written; no per-face
                    // UV size is given.
                    sb.append("              \"uv\": [")
                        .append(u).append(", ")
                        .append(v).append("]\n");

                    sb.append("            }");
                }
            }

            sb.append("\n          ]\n");
            sb.append("        }");
        }

        sb.append("\n      ]\n");
        sb.append("    }\n");
        sb.append("  ]\n");
        sb.append("}");

        return sb.toString();
    }
}
