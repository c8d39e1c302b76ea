/* Stand-in for the game server API (stubs/): plays a sound event to the player an entity is. */
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.SoundCategory;
import com.hypixel.hytale.server.core.asset.type.soundevent.config.SoundEvent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class SoundUtil {

    private SoundUtil() {}

    public static void playSoundEvent2d(Ref<EntityStore> ref, int soundEventIndex, SoundCategory category, Store<EntityStore> store) {
        PlayerRef player = store.getComponent(ref, PlayerRef.getComponentType());
        SoundEvent sound = SoundEvent.getAssetMap().getAsset(soundEventIndex);
        // Only the sound id is recorded and category ignored; the server sends the sound.
        if (player != null && sound != null) player.getSounds().add(sound.getId());
    }
}
