/* Stand-in for the game server API (stubs/): who ran a command. */
package com.hypixel.hytale.server.core.command;

import com.hypixel.hytale.server.core.universe.PlayerRef;

public final class CommandContext {

    private final PlayerRef sender;

    public CommandContext(PlayerRef sender) {
        this.sender = sender;
    }

    public PlayerRef getSender() {
        return sender;
    }
}
