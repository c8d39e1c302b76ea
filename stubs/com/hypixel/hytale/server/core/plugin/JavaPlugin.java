/* Stand-in for the game server API (stubs/): the base of a plug-in's main class. */
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.server.core.command.CommandRegistry;
import com.hypixel.hytale.server.core.event.EventRegistry;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.Config;

import java.nio.file.Path;

public abstract class JavaPlugin {

    private final JavaPluginInit init;

    protected JavaPlugin(JavaPluginInit init) {
        this.init = init;
    }

    protected void setup() {}

    protected void start() {}

    protected void shutdown() {}

    public Path getDataDirectory() {
        return init.getDataDirectory();
    }

    /** The plug-in's config file, config.json in its data folder. */
    protected <T> Config<T> withConfig(BuilderCodec<T> codec) {
        return new Config<>(getDataDirectory().resolve("config.json"), codec);
    }

    public ComponentRegistry<EntityStore> getEntityStoreRegistry() {
        return init.getServer().getEntityStoreRegistry();
    }

    public ComponentRegistry<ChunkStore> getChunkStoreRegistry() {
        return init.getServer().getChunkStoreRegistry();
    }

    public CommandRegistry getCommandRegistry() {
        return init.getServer().getCommandRegistry();
    }

    public EventRegistry getEventRegistry() {
        return init.getServer().getEventRegistry();
    }
}
