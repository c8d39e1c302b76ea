/* Stand-in for the game server API (stubs/). */
package com.hypixel.hytale.component;

public enum RemoveReason {
    REMOVE,
    UNLOAD
}
