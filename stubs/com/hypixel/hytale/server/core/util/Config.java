/* Stand-in for the game server API (stubs/): a plug-in's JSON config file, read on first use; absent, the defaults. */
package com.hypixel.hytale.server.core.util;

import com.hypixel.hytale.codec.builder.BuilderCodec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bson.BsonDocument;

public final class Config<T> {

    private final Path path;
    private final BuilderCodec<T> codec;
    private T value;

    public Config(Path path, BuilderCodec<T> codec) {
        this.path = path;
        this.codec = codec;
    }

    public synchronized T get() {
        if (value == null) {
            try {
                value = codec.decode(Files.exists(path) ? BsonDocument.parse(Files.readString(path)) : new BsonDocument());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return value;
    }
}
