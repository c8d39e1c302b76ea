/* Stand-in for the game server API (stubs/). */
package com.hypixel.hytale.server.core.modules.entity.damage;

public enum DamageCause {
    PHYSICAL
}
