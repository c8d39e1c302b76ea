/* Stand-in for the game server API (stubs/): a sound event asset. */
package com.hypixel.hytale.server.core.asset.type.soundevent.config;

import com.hypixel.hytale.assetstore.AssetMap;

public final class SoundEvent {

    private static final AssetMap<SoundEvent> ASSETS = new AssetMap<>(SoundEvent::getId);

    private final String id;

    public SoundEvent(String id) {
        this.id = id;
    }

    public static AssetMap<SoundEvent> getAssetMap() {
        return ASSETS;
    }

    public String getId() {
        return id;
    }
}
