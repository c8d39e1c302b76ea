/* Stand-in for the game server API (stubs/): a player's custom HUDs by key. */
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.HashMap;
import java.util.Map;

public class HudManager {

    private final Map<String, CustomUIHud> huds = new HashMap<>();

    public void addCustomHud(PlayerRef playerRef, CustomUIHud hud) {
        if (huds.containsKey(hud.getKey())) {
            throw new IllegalStateException("A HUD is already shown under " + hud.getKey());
        }
        UICommandBuilder ui = new UICommandBuilder();
        hud.build(ui);
        hud.state.apply(ui);
        huds.put(hud.getKey(), hud);
    }

    public CustomUIHud getCustomHud(String key) {
        return huds.get(key);
    }

    public void removeCustomHud(PlayerRef playerRef, String key) {
        huds.remove(key);
    }
}
