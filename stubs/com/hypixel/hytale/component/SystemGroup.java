/* Stand-in for the game server API (stubs/): a named phase in which systems run. */
package com.hypixel.hytale.component;

public final class SystemGroup<ECS> {
}
