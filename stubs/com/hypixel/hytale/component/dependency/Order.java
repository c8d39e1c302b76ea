/* Stand-in for the game server API (stubs/). */
package com.hypixel.hytale.component.dependency;

public enum Order {
    BEFORE,
    AFTER
}
