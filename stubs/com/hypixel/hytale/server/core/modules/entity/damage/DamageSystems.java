/*
 * Stand-in for the game server API (stubs/): the damage pipeline. A hit runs through every
 * registered damage system of the filter group whose query matches the target, then, unless
 * cancelled, lowers the target's Health by what is left.
 */
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

public final class DamageSystems {

    private DamageSystems() {}

    /** The game's own armor reduction; the stand-in names it for ordering and does not model it. */
    public static final class ArmorDamageReduction {
        private ArmorDamageReduction() {}
    }

    public static void executeDamage(Ref<EntityStore> target, CommandBuffer<EntityStore> commandBuffer, Damage damage) {
        Store<EntityStore> store = commandBuffer.getStore();
        ArchetypeChunk<EntityStore> chunk = new ArchetypeChunk<>(store, List.of(target));
        for (ISystem<EntityStore> system : store.getSystems()) {
            if (system instanceof DamageEventSystem damageSystem
                    && damageSystem.getGroup() == DamageModule.get().getFilterDamageGroup()
                    && damageSystem.getQuery().test(store, target)) {
                damageSystem.handle(0, chunk, store, commandBuffer, damage);
            }
        }
        EntityStatMap stats = store.getComponent(target, EntityStatMap.getComponentType());
        if (!damage.isCancelled() && stats != null) {
            stats.addStatValue(DefaultEntityStatTypes.getHealth(), -damage.getAmount());
        }
    }
}
