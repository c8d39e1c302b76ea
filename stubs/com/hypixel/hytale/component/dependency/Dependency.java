/* Stand-in for the game server API (stubs/): an ordering constraint of a system. */
package com.hypixel.hytale.component.dependency;

public interface Dependency<ECS> {
}
