/* Stand-in for the game server API (stubs/): the registries that plug-ins fill and worlds use. */
package com.hypixel.hytale.server.core;

import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.server.core.command.CommandRegistry;
import com.hypixel.hytale.server.core.event.EventRegistry;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class HytaleServer {

    private final ComponentRegistry<EntityStore> entityStoreRegistry = new ComponentRegistry<>();
    private final ComponentRegistry<ChunkStore> chunkStoreRegistry = new ComponentRegistry<>();
    private final CommandRegistry commandRegistry = new CommandRegistry();
    private final EventRegistry eventRegistry = new EventRegistry();

    public ComponentRegistry<EntityStore> getEntityStoreRegistry() {
        return entityStoreRegistry;
    }

    public ComponentRegistry<ChunkStore> getChunkStoreRegistry() {
        return chunkStoreRegistry;
    }

    public CommandRegistry getCommandRegistry() {
        return commandRegistry;
    }

    public EventRegistry getEventRegistry() {
        return eventRegistry;
    }
}
