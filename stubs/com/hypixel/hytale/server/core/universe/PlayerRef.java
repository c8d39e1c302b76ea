/*
 * Stand-in for the game server API (stubs/): a connected player, itself a component of the
 * player's entity. What is sent to the player (messages, event titles, sounds) is kept here.
 */
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class PlayerRef {

    private static final ComponentType<EntityStore, PlayerRef> TYPE = new ComponentType<>(PlayerRef.class);

    private final UUID uuid;
    private Ref<EntityStore> reference;
    private final List<Message> messages = new ArrayList<>();
    private final List<Message> eventTitles = new ArrayList<>();
    private final List<String> sounds = new ArrayList<>();

    public PlayerRef(UUID uuid) {
        this.uuid = uuid;
    }

    public static ComponentType<EntityStore, PlayerRef> getComponentType() {
        return TYPE;
    }

    public UUID getUuid() {
        return uuid;
    }

    public Ref<EntityStore> getReference() {
        return reference;
    }

    public void setReference(Ref<EntityStore> reference) {
        this.reference = reference;
    }

    public boolean isValid() {
        return reference != null && reference.isValid();
    }

    /**
     * In this stub the message is only appended to the list that getMessages returns; nothing is
     * sent to a client, as the game server would do.
     */
    public void sendMessage(Message message) {
        messages.add(message);
    }

    public List<Message> getMessages() {
        return messages;
    }

    public List<Message> getEventTitles() {
        return eventTitles;
    }

    public List<String> getSounds() {
        return sounds;
    }
}
