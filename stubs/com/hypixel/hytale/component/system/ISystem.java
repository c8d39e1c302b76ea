/* Stand-in for the game server API (stubs/): what every registered system has. */
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.query.Query;

import java.util.Set;

public interface ISystem<ECS> {

    Query<ECS> getQuery();

    default SystemGroup<ECS> getGroup() {
        return null;
    }

    default Set<Dependency<ECS>> getDependencies() {
        return Set.of();
    }
}
