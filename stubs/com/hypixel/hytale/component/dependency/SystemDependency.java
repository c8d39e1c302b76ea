/* Stand-in for the game server API (stubs/): run before or after another system's class. */
package com.hypixel.hytale.component.dependency;

public final class SystemDependency<ECS> implements Dependency<ECS> {

    private final Order order;
    private final Class<?> system;

    public SystemDependency(Order order, Class<?> system) {
        this.order = order;
        this.system = system;
    }
}
