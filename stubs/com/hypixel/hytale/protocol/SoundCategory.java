/* Stand-in for the game server API (stubs/). */
package com.hypixel.hytale.protocol;

public enum SoundCategory {
    UI
}
