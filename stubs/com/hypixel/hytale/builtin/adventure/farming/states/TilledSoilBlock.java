/*
 * Stand-in for the game server API (stubs/): the state of a tilled-soil block. Its block type is
 * the dry one, or the dry one with "_Wet" while the soil is watered.
 */
package com.hypixel.hytale.builtin.adventure.farming.states;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.time.Instant;

public final class TilledSoilBlock {

    private static final ComponentType<ChunkStore, TilledSoilBlock> TYPE = new ComponentType<>(TilledSoilBlock.class);
    private static final String WET = "_Wet";

    private boolean fertilized;
    private Instant wateredUntil;

    public static ComponentType<ChunkStore, TilledSoilBlock> getComponentType() {
        return TYPE;
    }

    public boolean isFertilized() {
        return fertilized;
    }

    public void setFertilized(boolean fertilized) {
        this.fertilized = fertilized;
    }

    public Instant getWateredUntil() {
        return wateredUntil;
    }

    public void setWateredUntil(Instant wateredUntil) {
        this.wateredUntil = wateredUntil;
    }

    public String computeBlockType(Instant gameTime, BlockType current) {
        String id = current.getId();
        String dry = id.endsWith(WET) ? id.substring(0, id.length() - WET.length()) : id;
        return wateredUntil != null && gameTime.isBefore(wateredUntil) ? dry + WET : dry;
    }
}
