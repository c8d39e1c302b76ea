/* Stand-in for the game server API (stubs/): registered commands, run by name for a player. */
package com.hypixel.hytale.server.core.command;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.HashMap;
import java.util.Map;

public final class CommandRegistry {

    private final Map<String, AbstractPlayerCommand> commands = new HashMap<>();

    public void registerCommand(AbstractPlayerCommand command) {
        commands.put(command.getName(), command);
    }

    public void execute(PlayerRef player, String name) {
        AbstractPlayerCommand command = commands.get(name);
        if (command == null) throw new IllegalArgumentException("Unknown command: " + name);
        Ref<EntityStore> ref = player.getReference();
        command.execute(new CommandContext(), ref.getStore(), ref, player,
                ref.getStore().getExternalData().getWorld());
    }
}
