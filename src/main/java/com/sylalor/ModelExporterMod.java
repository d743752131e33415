/*
 * Entry point loaded by the mod loader. Its constructor attaches two listeners to the game event
 * bus: one adds the layer and export commands to each command dispatcher it is given, and the
 * other empties the shared layer registry when a server starts.
 */
package com.sylalor;

import com.sylalor.command.ExportCommand;
import com.sylalor.command.LayerCommand;
import com.sylalor.layer.LayerManager;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(ModelExporterMod.MOD_ID)
public class ModelExporterMod {

    public static final String MOD_ID = "modelexporter";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    public ModelExporterMod(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(this::onServerStarting);

        LOGGER.info("Model Exporter initialized.");
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        LayerCommand.register(event.getDispatcher());
        ExportCommand.register(event.getDispatcher());
    }

    private void onServerStarting(ServerStartingEvent event) {
        // Clearing here keeps layers recorded in one world session from carrying over into the
        // next server start.
        LayerManager.getInstance().clear();
    }
}
