/*
 * Stand-in for the game server API (stubs/): loads a plug-in as the server does. It reads
 * manifest.json from the class path, creates the Main class with a JavaPluginInit, and calls
 * setup() and start(); shutdown() at the end.
 */
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.server.core.HytaleServer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.bson.BsonDocument;

public final class PluginManager {

    private PluginManager() {}

    public static JavaPlugin load(HytaleServer server, Path dataDirectory) throws Exception {
        BsonDocument manifest;
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("manifest.json")) {
            if (in == null) throw new IllegalStateException("No manifest.json on the class path");
            manifest = BsonDocument.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Class<?> main = Class.forName(manifest.getString("Main").getValue());
        JavaPlugin plugin = (JavaPlugin) main.getConstructor(JavaPluginInit.class)
                .newInstance(new JavaPluginInit(server, dataDirectory));
        plugin.setup();
        plugin.start();
        return plugin;
    }

    public static void shutdown(JavaPlugin plugin) {
        plugin.shutdown();
    }
}
