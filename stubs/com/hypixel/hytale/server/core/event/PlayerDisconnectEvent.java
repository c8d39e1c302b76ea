/* Stand-in for the game server API (stubs/): a player left the server. */
package com.hypixel.hytale.server.core.event;

import com.hypixel.hytale.server.core.universe.PlayerRef;

public final class PlayerDisconnectEvent {

    private final PlayerRef playerRef;

    public PlayerDisconnectEvent(PlayerRef playerRef) {
        this.playerRef = playerRef;
    }

    public PlayerRef getPlayerRef() {
        return playerRef;
    }
}
