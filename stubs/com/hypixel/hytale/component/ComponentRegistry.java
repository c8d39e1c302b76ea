/* Stand-in for the game server API (stubs/): the systems registered for one kind of store. */
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.system.ISystem;

import java.util.ArrayList;
import java.util.List;

public final class ComponentRegistry<ECS> {

    private final List<ISystem<ECS>> systems = new ArrayList<>();

    public void registerSystem(ISystem<ECS> system) {
        systems.add(system);
    }

    public List<ISystem<ECS>> getSystems() {
        return systems;
    }
}
