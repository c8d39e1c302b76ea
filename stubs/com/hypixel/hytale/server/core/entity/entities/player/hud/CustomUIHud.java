/* Stand-in for the game server API (stubs/): a custom HUD layer; what it sends is kept as the client shows it. */
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.ui.builder.CustomUIState;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

public abstract class CustomUIHud {

    private final PlayerRef playerRef;
    private final String key;
    final CustomUIState state = new CustomUIState();

    protected CustomUIHud(PlayerRef playerRef, String key) {
        this.playerRef = playerRef;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public CustomUIState getState() {
        return state;
    }

    protected abstract void build(UICommandBuilder ui);

    protected void update(boolean clear, UICommandBuilder ui) {
        state.apply(ui);
    }
}
