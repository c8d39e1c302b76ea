/* Stand-in for the game server API (stubs/): the player component, with the player's HUD and page managers. */
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.server.core.entity.entities.player.hud.HudManager;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;

public class Player {

    private final HudManager hudManager;
    private final PageManager pageManager = new PageManager();

    public Player() {
        this(new HudManager());
    }

    public Player(HudManager hudManager) {
        this.hudManager = hudManager;
    }

    public HudManager getHudManager() {
        return hudManager;
    }

    public PageManager getPageManager() {
        return pageManager;
    }
}
