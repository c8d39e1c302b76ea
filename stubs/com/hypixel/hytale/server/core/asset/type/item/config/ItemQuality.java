/* Stand-in for the game server API (stubs/): an item quality asset. */
package com.hypixel.hytale.server.core.asset.type.item.config;

import com.hypixel.hytale.assetstore.AssetMap;

public final class ItemQuality {

    private static final AssetMap<ItemQuality> ASSETS = new AssetMap<>(ItemQuality::getId);

    private final String id;
    private final int qualityValue;

    public ItemQuality(String id, int qualityValue) {
        this.id = id;
        this.qualityValue = qualityValue;
    }

    public static AssetMap<ItemQuality> getAssetMap() {
        return ASSETS;
    }

    public String getId() {
        return id;
    }

    public int getQualityValue() {
        return qualityValue;
    }
}
