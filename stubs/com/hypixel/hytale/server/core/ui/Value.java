/* Stand-in for the game server API (stubs/): a UI property value. */
package com.hypixel.hytale.server.core.ui;

public record Value<T>(T get) {

    public static <T> Value<T> of(T value) {
        return new Value<>(value);
    }

    @Override
    public String toString() {
        return String.valueOf(get);
    }
}
