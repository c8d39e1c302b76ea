/* Stand-in for the game server API (stubs/): what the server hands a plug-in when creating it. */
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.server.core.HytaleServer;

import java.nio.file.Path;

public final class JavaPluginInit {

    private final HytaleServer server;
    private final Path dataDirectory;

    public JavaPluginInit(HytaleServer server, Path dataDirectory) {
        this.server = server;
        this.dataDirectory = dataDirectory;
    }

    public HytaleServer getServer() {
        return server;
    }

    public Path getDataDirectory() {
        return dataDirectory;
    }
}
