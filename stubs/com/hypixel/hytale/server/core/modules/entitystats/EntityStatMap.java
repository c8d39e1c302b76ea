/* Stand-in for the game server API (stubs/): an entity's stat values by stat index. */
package com.hypixel.hytale.server.core.modules.entitystats;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class EntityStatMap {

    private static final ComponentType<EntityStore, EntityStatMap> TYPE = new ComponentType<>(EntityStatMap.class);

    private final float[] values;

    public EntityStatMap(float... values) {
        this.values = values;
    }

    public static ComponentType<EntityStore, EntityStatMap> getComponentType() {
        return TYPE;
    }

    public float get(int stat) {
        return values[stat];
    }

    public void addStatValue(int stat, float amount) {
        values[stat] += amount;
    }
}
