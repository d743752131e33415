/*
 * Drives the mod end to end through the stub game. The mod is constructed, the block tracker is
 * registered and RegisterCommandsEvent fills one shared dispatcher. Then chat commands run as a
 * single player, and block place and break events are posted on the bus. Feedback to that player
 * and its source lands in the shared told list, which run clears before each command and returns
 * joined by newlines. Each test begins with a ServerStartingEvent, and the first test shows that
 * this event empties the layers. Export tests set the dist and the game directory, then read back
 * the atlas and model json that were written.
 */
package com.sylalor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.sylalor.layer.LayerBlockTracker;
import com.sylalor.layer.LayerData;
import com.sylalor.layer.LayerManager;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod wired as the game and its loader join it; commands run as a player. */
class ModelExporterModTest {

    /**
     * Registered once for the whole class because the registry is static; the stub renderer
     * derives each sprite colour from the block id and state values.
     */
    private static final Block STONE = BuiltInRegistries.BLOCK.register(ResourceLocation.parse("minecraft:stone"), new Block());
    private static final Block PLANKS = BuiltInRegistries.BLOCK.register(ResourceLocation.parse("minecraft:oak_planks"), new Block());
    /**
     * Used only to give each test log block a second state that differs from its default.
     */
    private static final Property<String> AXIS = new Property<>("axis");
    private static final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /**
     * Collects every line sent to the player and to playerSource; run empties it first, so it
     * holds the output of one command.
     */
    private static final List<String> told = new ArrayList<>();
    private static final Player player = new Player(told::add);
    private static final CommandSourceStack playerSource = new CommandSourceStack(player, 0, told::add);

    @BeforeAll
    static void loadMod() {
        // Done once, with the mod and tracker set up before RegisterCommandsEvent is posted, so
        // the dispatcher every test uses is already filled.
        new ModelExporterMod(BusBuilder.builder().build());
        NeoForge.EVENT_BUS.register(LayerBlockTracker.class);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    @BeforeEach
    void startServer() {
        // Resets the layers before each test; told is then cleared so no start-up feedback leaks
        // into the assertions.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        told.clear();
    }

    /**
     * Returns only this command's feedback, joined with newlines; a CommandSyntaxException
     * propagates and fails the test.
     */
    private static String run(CommandSourceStack source, String command) throws Exception {
        told.clear();
        dispatcher.execute(command, source);
        return String.join("\n", told);
    }

    private static String run(String command) throws Exception {
        return run(playerSource, command);
    }

    private static void place(Entity entity, BlockPos pos, Block block) {
        place(entity, pos, block.defaultBlockState());
    }

    private static void place(Entity entity, BlockPos pos, BlockState state) {
        // Goes through the bus as the game would, so the tracker decides which layer, if any,
        // receives the block.
        NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(entity, pos, state));
    }

    private static Set<BlockPos> blocksOf(String layer) {
        // Throws if the layer is missing, which fails the test; the key set is a live read-only
        // view.
        return LayerManager.getInstance().getLayer(layer).orElseThrow().getBlocks().keySet();
    }

    @Test
    void serverStartClearsLayersAndCommandsAreRegistered() throws Exception {
        run("layer create old");
        // A second start event in the middle of the test must drop the layer created above.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        assertTrue(run("layer list").contains("No layers exist yet."));
        // The dist is a static that later tests also set, so each export test sets it itself; with
        // no layers the whole reply is No layers.
        FMLEnvironment.dist = Dist.CLIENT;
        assertEquals("No layers.", run("export"));
    }

    @Test
    void createListDelete() throws Exception {
        assertTrue(run("layer create body").contains("Created layer §ebody"));
        assertTrue(run("layer create body").contains("already exists"));
        run("layer create arm");
        run("layer parent arm body");
        run("layer select arm");
        // arm is selected, so this stone goes to arm, which gives the 1 blocks count and the ▶
        // marker checked below.
        place(player, new BlockPos(0, 0, 0), STONE);

        String list = run("layer list");
        // The strings keep the § colour codes as sent: an unselected layer gets two spaces where
        // the selected one gets ▶, and a parented layer ends with ← and the parent's name.
        assertTrue(list.contains("§7  §ebody §7(0 blocks)\n"), list);
        assertTrue(list.contains("§a▶ §earm §7(1 blocks) §7← body\n"), list);

        assertTrue(run("layer delete body").contains("Deleted layer §ebody"));
        assertTrue(run("layer delete body").contains("No layer named §ebody§c found."));
        assertFalse(run("layer list").contains("body §7("));
    }

    @Test
    void selectAndDeselectArePlayersOnly() throws Exception {
        // A source with no player and permission level 4, standing for the server console.
        CommandSourceStack console = new CommandSourceStack(null, 4, told::add);
        assertTrue(run("layer select ghost").contains("No layer named §eghost"));
        run("layer create arm");
        // Exact match, so the refusal is a single prefixed line with nothing else.
        assertEquals("[ModelExporter] §cMust be run by a player.", run(console, "layer select arm"));
        assertEquals("[ModelExporter] §cMust be run by a player.", run(console, "layer deselect"));

        assertTrue(run("layer select arm").contains("Active layer set to §earm"));
        assertTrue(run("layer list").contains("▶ §earm"));
        assertTrue(run("layer deselect").contains("Deselected"));
        assertFalse(run("layer list").contains("▶"));
    }

    @Test
    void infoShowsBlocksParentAndAutoPivot() throws Exception {
        run("layer create body");
        // An empty layer has neither a manual pivot nor blocks, so the pivot falls back to the
        // origin.
        assertTrue(run("layer info body").contains("§7Pivot: §e0.0, 0.0, 0.0 §7(auto from bounds)"));
        run("layer select body");
        place(player, new BlockPos(0, 0, 0), STONE);
        // The bounds are x 0..2, y 0..1 and z 0..0, so the centres are (0+2+1)/2 = 1.5, (0+1+1)/2
        // = 1.0 and (0+0+1)/2 = 0.5.
        place(player, new BlockPos(2, 1, 0), STONE);

        // The full exact output, with each line of info separated by a newline.
        assertEquals("§7=== Layer: §ebody §7===\n§7Blocks: §e2\n§7Parent: §7none (root)"
                + "\n§7Pivot: §e1.5, 1.0, 0.5 §7(auto from bounds)", run("layer info body"));
        assertTrue(run("layer info ghost").contains("No layer named §eghost"));
    }

    @Test
    void parentAndUnparent() throws Exception {
        run("layer create arm");
        run("layer create body");
        assertTrue(run("layer parent arm arm").contains("cannot be its own parent"));
        assertTrue(run("layer parent arm ghost").contains("No layer named §eghost"));
        assertTrue(run("layer parent arm body").contains("now parented to §ebody"));
        assertTrue(run("layer info arm").contains("§7Parent: §ebody"));
        assertTrue(run("layer unparent arm").contains("now a root bone"));
        assertTrue(run("layer info arm").contains("§7Parent: §7none (root)"));
    }

    @Test
    void pivotAndClearPivot() throws Exception {
        run("layer create arm");
        run("layer select arm");
        place(player, new BlockPos(0, 0, 0), STONE);
        // The pivot argument is a block position; info reports the centre of that block, which is
        // each coordinate plus 0.5.
        assertTrue(run("layer pivot arm 4 -5 6").contains("set to §e4, -5, 6"));
        assertTrue(run("layer info arm").contains("§e4.5, -4.5, 6.5 §7(manual)"));
        assertTrue(run("layer clearpivot arm").contains("cleared"));
        // With the manual pivot cleared, the single block at the origin gives bounds 0..1 and a
        // centre of 0.5 on each axis.
        assertTrue(run("layer info arm").contains("§e0.5, 0.5, 0.5 §7(auto from bounds)"));
    }

    @Test
    void placedBlocksGoToTheActiveLayerAndBrokenBlocksLeaveAll() throws Exception {
        // A second player with its own feedback list, showing that selection is held per player.
        List<String> otherTold = new ArrayList<>();
        Player other = new Player(otherTold::add);
        CommandSourceStack otherSource = new CommandSourceStack(other, 0, otherTold::add);
        BlockPos pos = new BlockPos(3, 64, -2);
        run("layer create a");
        run("layer create b");
        run("layer select a");
        told.clear();

        place(player, pos, STONE);
        // other has no layer selected and the bare Entity is not a player, so neither block is
        // recorded in any layer.
        place(other, new BlockPos(9, 9, 9), STONE);
        place(new Entity(), new BlockPos(8, 8, 8), STONE);
        // Exactly one line, so the other two placements sent nothing to this player.
        assertEquals(List.of("§7[§aModelExporter§7] Block added to layer: §ea"), told);
        assertTrue(otherTold.isEmpty());
        assertEquals(Set.of(pos), blocksOf("a"));
        assertTrue(blocksOf("b").isEmpty());

        // Executed directly so told is not cleared; other selects b while the player keeps a.
        dispatcher.execute("layer select b", otherSource);
        // The same position now also enters b, so the break below has to remove it from every
        // layer, not only the active one.
        place(other, pos, PLANKS);
        assertEquals(Set.of(pos), blocksOf("b"));
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(pos));
        assertTrue(blocksOf("a").isEmpty());
        assertTrue(blocksOf("b").isEmpty());
    }

    @Test
    void layersSortParentFirstAndSurviveACycle() throws Exception {
        run("layer create hand");
        run("layer create arm");
        run("layer create body");
        run("layer parent hand arm");
        run("layer parent arm body");
        // Parents come before their children whatever the creation order: created as hand, arm,
        // body, returned as body, arm, hand.
        assertEquals(List.of("body", "arm", "hand"),
                LayerManager.getInstance().getLayersSorted().stream().map(LayerData::getName).toList());

        // Tries to close the cycle body, hand, arm, body; sorting afterwards must still return all
        // three layers.
        run("layer parent body hand");
        assertEquals(3, LayerManager.getInstance().getLayersSorted().size());
    }

    @Test
    void exportWritesAtlasAndBonesParentFirst(@TempDir Path gameDir) throws Exception {
        FMLEnvironment.dist = Dist.CLIENT;
        // Exports are written under the game directory, here a fresh temporary folder for each
        // test.
        Minecraft.getInstance().gameDirectory = gameDir.toFile();
        run("layer create arm");
        run("layer create body");
        run("layer parent arm body");
        run("layer select body");
        place(player, new BlockPos(0, 0, 0), STONE);
        place(player, new BlockPos(1, 0, 0), STONE);
        run("layer select arm");
        place(player, new BlockPos(0, 2, 0), PLANKS);

        // Exact match, so a successful export sends a single feedback line.
        assertEquals("§aExported optimized model.", run("export"));
        BufferedImage atlas = ImageIO.read(gameDir.resolve("modelexporter/atlas.png").toFile());
        assertEquals(64, atlas.getWidth());
        assertEquals(48, atlas.getHeight());

        String json = Files.readString(gameDir.resolve("modelexporter/model.geo.json"));
        int body = json.indexOf("\"name\": \"body\"");
        int arm = json.indexOf("\"name\": \"arm\"");
        // body, the parent, must be written before arm.
        assertTrue(body >= 0 && body < arm, json);
        // arm's parent field follows its name directly, at this json indentation.
        assertTrue(json.substring(arm).startsWith("\"name\": \"arm\",\n          \"parent\": \"body\""));
        // The two touching stones expect 10 uv entries rather than 12, so the faces where they
        // meet are left out.
        assertFaces(json.substring(body, arm), atlas, Collections.nCopies(10, STONE.defaultBlockState()));
        // The single planks block in arm keeps all six faces.
        assertFaces(json.substring(arm), atlas, Collections.nCopies(6, PLANKS.defaultBlockState()));
    }

    @Test
    void exportGivesEachBlockStateItsOwnTiles(@TempDir Path gameDir) throws Exception {
        FMLEnvironment.dist = Dist.CLIENT;
        Minecraft.getInstance().gameDirectory = gameDir.toFile();
        run("layer create logs");
        run("layer select logs");
        List<BlockState> cubes = new ArrayList<>();
        for (int i = 0; i < 39; i++) { // 78 states, 468 tiles, 22 by 22: 208f / 352 * 352 is below 208
            Block log = BuiltInRegistries.BLOCK.register(ResourceLocation.parse("test:log_" + i), new Block());
            for (BlockState state : List.of(log.defaultBlockState(), new BlockState(log, Map.of(AXIS, "x")))) {
                // cubes grows by 6 per state, so the states land at x 0, 2, 4 and so on; none
                // touch, and every face is expected.
                place(player, new BlockPos(cubes.size() / 3, 0, 0), state);
                // Six expected faces per state, in placement order, which must match the order of
                // the uv entries that assertFaces reads.
                cubes.addAll(Collections.nCopies(6, state));
            }
        }
        run("export");
        assertFaces(Files.readString(gameDir.resolve("modelexporter/model.geo.json")),
                ImageIO.read(gameDir.resolve("modelexporter/atlas.png").toFile()), cubes);
    }

    /** Checks that the uv of each of a bone's cubes points at its block state's sprite colour. */
    private static void assertFaces(String bone, BufferedImage atlas, List<BlockState> cubes) {
        // Reads each face uv in document order; the nth match is checked against cubes.get(n).
        Matcher uv = Pattern.compile("\"uv\": \\[(\\d+), (\\d+)\\]").matcher(bone);
        int found = 0;
        for (; uv.find(); found++) {
            // A stub sprite is one flat colour, so pixel 0,0 stands for the whole tile.
            int abgr = Minecraft.getInstance().getBlockRenderer().getBlockModel(cubes.get(found))
                    .getParticleIcon().getPixelRGBA(0, 0, 0);
            // The sprite colour is ABGR with red in the low byte, so its bytes are swapped into an
            // AWT Color before comparing with the atlas's ARGB pixel.
            assertEquals(new Color(abgr & 0xFF, abgr >> 8 & 0xFF, abgr >> 16 & 0xFF).getRGB(),
                    atlas.getRGB(Integer.parseInt(uv.group(1)), Integer.parseInt(uv.group(2))), "cube " + found);
        }
        // Catches a bone with fewer uv entries than expected; extra entries already fail in
        // cubes.get.
        assertEquals(cubes.size(), found);
    }

    @Test
    void exportRunsOnTheClientOnly(@TempDir Path gameDir) throws Exception {
        // On a dedicated server, export refuses and must not even create the output folder.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        Minecraft.getInstance().gameDirectory = gameDir.toFile();
        run("layer create body");
        assertEquals("Run this on client.", run("export"));
        assertFalse(Files.exists(gameDir.resolve("modelexporter")));
    }
}
