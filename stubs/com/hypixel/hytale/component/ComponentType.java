/* Stand-in for the game server API (stubs/): the key under which a component or resource is kept. */
package com.hypixel.hytale.component;

public final class ComponentType<ECS, T> {

    private final Class<T> type;

    public ComponentType(Class<T> type) {
        this.type = type;
    }

    T cast(Object value) {
        return type.cast(value);
    }
}
