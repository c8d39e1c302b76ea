/* Stand-in for the game server API (stubs/): runs once per matching entity on each tick. */
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;

public abstract class EntityTickingSystem<ECS> implements ISystem<ECS> {

    public abstract void tick(float dt, int index, ArchetypeChunk<ECS> archetypeChunk, Store<ECS> store, CommandBuffer<ECS> commandBuffer);
}
