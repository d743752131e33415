// Stand-in for the Minecraft client and its mod loader (FML): loads the mod as the game does, then
// one player acts from standard input: "/command", "place X Y Z ID" or "break X Y Z".
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.sylalor.ModelExporterMod;
import com.sylalor.layer.LayerBlockTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

public class Main {

    /**
     * Unlike the game's launcher, this reads only --gameDir from the arguments, then takes actions
     * from standard input instead of opening a window.
     */
    public static void main(String[] args) throws IOException {
        System.setProperty("org.apache.logging.log4j.level", "INFO"); // as the game's log shows
        FMLEnvironment.dist = Dist.CLIENT;
        int gameDir = Arrays.asList(args).indexOf("--gameDir");
        if (gameDir >= 0) Minecraft.getInstance().gameDirectory = new File(args[gameDir + 1]);

        new ModelExporterMod(BusBuilder.builder().build());   // FML, for @Mod
        NeoForge.EVENT_BUS.register(LayerBlockTracker.class);  // FML, for @EventBusSubscriber
        // Posted once up front, whereas the game posts it each time a server starts.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        Player player = new Player(System.out::println);
        CommandSourceStack source = new CommandSourceStack(player, 0, System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            System.out.println("> " + line);
            try {
                if (line.startsWith("/")) {
                    dispatcher.execute(line.substring(1), source);
                } else if (words[0].equals("place") && words.length == 5) {
                    ResourceLocation id = ResourceLocation.parse(words[4]);
                    // An unknown id is registered on the spot, whereas the game's block registry
                    // is frozen after loading and takes no new blocks.
                    Block block = BuiltInRegistries.BLOCK.getOptional(id)
                            .orElseGet(() -> BuiltInRegistries.BLOCK.register(id, new Block()));
                    NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(player, position(words), block.defaultBlockState()));
                } else if (words[0].equals("break") && words.length == 4) {
                    NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(position(words)));
                } else if (!line.isBlank()) {
                    System.out.println("Unknown action. Use /command, place X Y Z ID or break X Y Z.");
                }
            } catch (CommandSyntaxException | NumberFormatException e) {
                System.out.println(e.getMessage());
            }
        }
    }

    private static BlockPos position(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }
}
