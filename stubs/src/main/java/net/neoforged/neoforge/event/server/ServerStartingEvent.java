// Stand-in for NeoForge: posted when a server (or a single-player world) starts.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStartingEvent extends Event {
}
