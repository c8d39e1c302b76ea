/* Stand-in for the game server API (stubs/): a world's game time. */
package com.hypixel.hytale.server.core.modules.time;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.time.Instant;

public final class WorldTimeResource {

    private static final ComponentType<EntityStore, WorldTimeResource> TYPE = new ComponentType<>(WorldTimeResource.class);

    private Instant gameTime;

    public WorldTimeResource(Instant gameTime) {
        this.gameTime = gameTime;
    }

    public static ComponentType<EntityStore, WorldTimeResource> getResourceType() {
        return TYPE;
    }

    public Instant getGameTime() {
        return gameTime;
    }

    public void setGameTime(Instant gameTime) {
        this.gameTime = gameTime;
    }
}
