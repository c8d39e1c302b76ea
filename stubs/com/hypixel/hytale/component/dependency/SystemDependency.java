/* Stand-in for the game server API (stubs/): run before or after another system's class. */
package com.hypixel.hytale.component.dependency;

public final class SystemDependency<ECS> implements Dependency<ECS> {

    /** The stand-in runs systems in the order they were registered and keeps no ordering. */
    public SystemDependency(Order order, Class<?> system) {
    }
}
