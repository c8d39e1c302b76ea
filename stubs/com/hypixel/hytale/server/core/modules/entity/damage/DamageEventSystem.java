/* Stand-in for the game server API (stubs/): a system that sees each hit on a matching entity. */
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public abstract class DamageEventSystem implements ISystem<EntityStore> {

    public abstract void handle(int index, ArchetypeChunk<EntityStore> archetypeChunk, Store<EntityStore> store,
                                CommandBuffer<EntityStore> commandBuffer, Damage damage);
}
