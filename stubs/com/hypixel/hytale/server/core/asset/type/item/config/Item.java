/* Stand-in for the game server API (stubs/): an item asset. */
package com.hypixel.hytale.server.core.asset.type.item.config;

import com.hypixel.hytale.assetstore.AssetMap;

public final class Item {

    public static final Item UNKNOWN = new Item("Unknown", 0);
    private static final AssetMap<Item> ASSETS = new AssetMap<>(Item::getId);

    private final String id;
    private final int qualityIndex;

    public Item(String id, int qualityIndex) {
        this.id = id;
        this.qualityIndex = qualityIndex;
    }

    public static AssetMap<Item> getAssetMap() {
        return ASSETS;
    }

    public String getId() {
        return id;
    }

    public int getQualityIndex() {
        return qualityIndex;
    }
}
