/* Stand-in for the game server API (stubs/): the components of an entity before it is added. */
package com.hypixel.hytale.component;

import java.util.HashMap;
import java.util.Map;

public final class Holder<ECS> {

    final Map<ComponentType<ECS, ?>, Object> components = new HashMap<>();

    public <T> Holder<ECS> add(ComponentType<ECS, T> type, T component) {
        components.put(type, component);
        return this;
    }
}
