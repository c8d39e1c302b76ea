/*
 * Stand-in for the game server API (stubs/): a custom page with event bindings. A click on a
 * bound element decodes the binding's data through the page's codec into handleDataEvent.
 */
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.server.core.ui.builder.CustomUIState;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public abstract class InteractiveCustomUIPage<T> {

    protected final PlayerRef playerRef;
    private final CustomPageLifetime lifetime;
    private final BuilderCodec<T> codec;
    final CustomUIState state = new CustomUIState();
    PageManager manager;
    Ref<EntityStore> ref;
    Store<EntityStore> store;

    protected InteractiveCustomUIPage(PlayerRef playerRef, CustomPageLifetime lifetime, BuilderCodec<T> codec) {
        this.playerRef = playerRef;
        this.lifetime = lifetime;
        this.codec = codec;
    }

    public abstract void build(Ref<EntityStore> ref, UICommandBuilder builder, UIEventBuilder events, Store<EntityStore> store);

    public void handleDataEvent(Ref<EntityStore> ref, Store<EntityStore> store, T data) {}

    public CustomUIState getState() {
        return state;
    }

    protected void sendUpdate(UICommandBuilder builder, boolean clear) {
        state.apply(builder);
    }

    protected void close() {
        if (manager != null) manager.closeCustomPage(this);
    }

    /** The player activates the element with this selector. */
    public void click(String selector) {
        UIEventBuilder.Binding binding = state.getBinding(selector);
        if (binding == null) throw new IllegalArgumentException("Nothing is bound to " + selector);
        handleDataEvent(ref, store, codec.decode(binding.data().getDocument()));
    }
}
