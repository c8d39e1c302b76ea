/* Stand-in for the game server API (stubs/): who ran a command. */
package com.hypixel.hytale.server.core.command;

public final class CommandContext {
}
