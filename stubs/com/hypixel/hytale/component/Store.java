/*
 * Stand-in for the game server API (stubs/): holds entities with their components and the
 * store's resources, and runs the registered systems: ref systems when an entity is added or
 * removed, ticking systems on each tick.
 */
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityTickingSystem;
import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.component.system.RefSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class Store<ECS> {

    private final ECS externalData;
    private final ComponentRegistry<ECS> registry;
    private final Map<Ref<ECS>, Map<ComponentType<ECS, ?>, Object>> entities = new LinkedHashMap<>();
    private final Map<ComponentType<ECS, ?>, Object> resources = new HashMap<>();

    public Store(ECS externalData, ComponentRegistry<ECS> registry) {
        this.externalData = externalData;
        this.registry = registry;
    }

    public ECS getExternalData() {
        return externalData;
    }

    public List<ISystem<ECS>> getSystems() {
        return registry.getSystems();
    }

    boolean contains(Ref<ECS> ref) {
        return entities.containsKey(ref);
    }

    public <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        Map<ComponentType<ECS, ?>, Object> components = entities.get(ref);
        return components == null ? null : type.cast(components.get(type));
    }

    public <T> T getResource(ComponentType<ECS, T> type) {
        return type.cast(resources.get(type));
    }

    public <T> void putResource(ComponentType<ECS, T> type, T resource) {
        resources.put(type, resource);
    }

    public List<Ref<ECS>> getRefs(Query<ECS> query) {
        List<Ref<ECS>> refs = new ArrayList<>();
        for (Ref<ECS> ref : entities.keySet()) {
            if (query.test(this, ref)) refs.add(ref);
        }
        return refs;
    }

    public Ref<ECS> addEntity(Holder<ECS> holder, AddReason reason) {
        return addEntity(holder, reason, ref -> {});
    }

    /** beforeSystems runs once the entity exists and before any ref system hears of it. */
    public Ref<ECS> addEntity(Holder<ECS> holder, AddReason reason, Consumer<Ref<ECS>> beforeSystems) {
        Ref<ECS> ref = new Ref<>(this);
        entities.put(ref, new HashMap<>(holder.components));
        beforeSystems.accept(ref);
        CommandBuffer<ECS> buffer = new CommandBuffer<>(this);
        for (RefSystem<ECS> refSystem : refSystemsOf(ref)) {
            refSystem.onEntityAdded(ref, reason, this, buffer);
        }
        buffer.flush();
        return ref;
    }

    public void removeEntity(Ref<ECS> ref, RemoveReason reason) {
        CommandBuffer<ECS> buffer = new CommandBuffer<>(this);
        for (RefSystem<ECS> refSystem : refSystemsOf(ref)) {
            refSystem.onEntityRemove(ref, reason, this, buffer);
        }
        entities.remove(ref);
        buffer.flush();
    }

    /** The ref systems whose query matches the entity, in registration order. */
    private List<RefSystem<ECS>> refSystemsOf(Ref<ECS> ref) {
        List<RefSystem<ECS>> matching = new ArrayList<>();
        for (ISystem<ECS> system : registry.getSystems()) {
            if (system instanceof RefSystem<ECS> refSystem && refSystem.getQuery().test(this, ref)) {
                matching.add(refSystem);
            }
        }
        return matching;
    }

    public void tick(float dt) {
        CommandBuffer<ECS> buffer = new CommandBuffer<>(this);
        for (ISystem<ECS> system : List.copyOf(registry.getSystems())) {
            if (system instanceof EntityTickingSystem<ECS> ticking) {
                ArchetypeChunk<ECS> chunk = new ArchetypeChunk<>(this, getRefs(ticking.getQuery()));
                for (int i = 0; i < chunk.size(); i++) {
                    ticking.tick(dt, i, chunk, this, buffer);
                }
            }
        }
        buffer.flush();
    }
}
