/* Stand-in for the game server API (stubs/): the entity module's component types. */
package com.hypixel.hytale.server.core.modules.entity;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class EntityModule {

    private static final EntityModule INSTANCE = new EntityModule();

    private final ComponentType<EntityStore, Player> playerComponentType = new ComponentType<>(Player.class);

    public static EntityModule get() {
        return INSTANCE;
    }

    public ComponentType<EntityStore, Player> getPlayerComponentType() {
        return playerComponentType;
    }
}
