/*
 * Stand-in for the game server API (stubs/): a block type asset; one with a tilled-soil state
 * gets a tilled-soil block entity where it is placed.
 */
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import com.hypixel.hytale.assetstore.AssetMap;

public final class BlockType {

    private static final AssetMap<BlockType> ASSETS = new AssetMap<>(BlockType::getId);

    private final String id;
    private final boolean tilledSoilState;

    public BlockType(String id, boolean tilledSoilState) {
        this.id = id;
        this.tilledSoilState = tilledSoilState;
    }

    public static AssetMap<BlockType> getAssetMap() {
        return ASSETS;
    }

    public String getId() {
        return id;
    }

    public boolean hasTilledSoilState() {
        return tilledSoilState;
    }
}
