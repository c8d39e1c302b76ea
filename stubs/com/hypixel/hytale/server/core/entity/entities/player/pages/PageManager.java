/* Stand-in for the game server API (stubs/): the custom page a player has open. */
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class PageManager {

    private InteractiveCustomUIPage<?> customPage;

    public void openCustomPage(Ref<EntityStore> ref, Store<EntityStore> store, InteractiveCustomUIPage<?> page) {
        UICommandBuilder builder = new UICommandBuilder();
        UIEventBuilder events = new UIEventBuilder();
        page.build(ref, builder, events, store);
        page.state.apply(builder);
        page.state.bind(events);
        page.manager = this;
        page.ref = ref;
        page.store = store;
        this.customPage = page;
    }

    public InteractiveCustomUIPage<?> getCustomPage() {
        return customPage;
    }

    public void closeCustomPage(InteractiveCustomUIPage<?> page) {
        if (customPage == page) customPage = null;
    }
}
