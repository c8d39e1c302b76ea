/*
 * Stand-in for the game server API (stubs/): a world with its entity store (game time kept as a
 * resource) and chunk store; the host adds and removes players and ticks it.
 */
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public final class World {

    private final HytaleServer server;
    private final EntityStore entityStore;
    private final ChunkStore chunkStore;

    public World(HytaleServer server, Instant gameTime) {
        this.server = server;
        this.entityStore = new EntityStore(this, server.getEntityStoreRegistry());
        this.chunkStore = new ChunkStore(this, server.getChunkStoreRegistry());
        entityStore.getStore().putResource(WorldTimeResource.getResourceType(), new WorldTimeResource(gameTime));
    }

    public EntityStore getEntityStore() {
        return entityStore;
    }

    public ChunkStore getChunkStore() {
        return chunkStore;
    }

    public List<PlayerRef> getPlayerRefs() {
        Store<EntityStore> store = entityStore.getStore();
        List<PlayerRef> players = new ArrayList<>();
        for (Ref<EntityStore> ref : store.getRefs(Query.and(PlayerRef.getComponentType()))) {
            players.add(store.getComponent(ref, PlayerRef.getComponentType()));
        }
        return players;
    }

    /** Adds the player's entity with its Player component and the other components in holder. */
    public Ref<EntityStore> addPlayer(PlayerRef playerRef, Player player, Holder<EntityStore> holder) {
        holder.add(PlayerRef.getComponentType(), playerRef).add(EntityModule.get().getPlayerComponentType(), player);
        playerRef.setReference(entityStore.getStore().addEntity(holder, AddReason.SPAWN));
        return playerRef.getReference();
    }

    public void removePlayer(PlayerRef playerRef) {
        server.getEventRegistry().dispatch(new PlayerDisconnectEvent(playerRef));
        entityStore.getStore().removeEntity(playerRef.getReference(), RemoveReason.UNLOAD);
    }

    /** One world tick: game time moves on by dt seconds, then the ticking systems run. */
    public void tick(float dt) {
        WorldTimeResource time = entityStore.getStore().getResource(WorldTimeResource.getResourceType());
        time.setGameTime(time.getGameTime().plusMillis((long) (dt * 1000)));
        entityStore.getStore().tick(dt);
    }
}
