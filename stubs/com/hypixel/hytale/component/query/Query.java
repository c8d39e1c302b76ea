/* Stand-in for the game server API (stubs/): matches entities that carry all the given components. */
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;

import java.util.List;

public final class Query<ECS> {

    private final List<ComponentType<ECS, ?>> types;

    private Query(List<ComponentType<ECS, ?>> types) {
        this.types = types;
    }

    @SafeVarargs
    public static <ECS> Query<ECS> and(ComponentType<ECS, ?>... types) {
        return new Query<>(List.of(types));
    }

    public boolean test(Store<ECS> store, Ref<ECS> ref) {
        for (ComponentType<ECS, ?> type : types) {
            if (store.getComponent(ref, type) == null) return false;
        }
        return true;
    }
}
