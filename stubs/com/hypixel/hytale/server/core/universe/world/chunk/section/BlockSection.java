/*
 * Stand-in for the game server API (stubs/): the blocks of one section: ids (0 is air),
 * rotations, fillers, ticking flags and scheduled ticks. World coordinates are taken modulo the
 * section size.
 */
package com.hypixel.hytale.server.core.universe.world.chunk.section;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.time.Instant;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public final class BlockSection {

    private static final ComponentType<ChunkStore, BlockSection> TYPE = new ComponentType<>(BlockSection.class);
    private static final int VOLUME = ChunkUtil.SIZE * ChunkUtil.SIZE * ChunkUtil.SIZE;

    private final int[] ids = new int[VOLUME];
    private final int[] rotations = new int[VOLUME];
    private final int[] fillers = new int[VOLUME];
    private final BitSet ticking = new BitSet(VOLUME);
    private final Map<Integer, Instant> scheduledTicks = new HashMap<>();

    public static ComponentType<ChunkStore, BlockSection> getComponentType() {
        return TYPE;
    }

    public int get(int index) {
        return ids[index];
    }

    public int get(int x, int y, int z) {
        return ids[ChunkUtil.indexBlock(x, y, z)];
    }

    public void set(int index, int id, int rotation, int filler) {
        ids[index] = id;
        rotations[index] = rotation;
        fillers[index] = filler;
    }

    public int getRotationIndex(int x, int y, int z) {
        return rotations[ChunkUtil.indexBlock(x, y, z)];
    }

    public int getFiller(int index) {
        return fillers[index];
    }

    public boolean isTicking(int x, int y, int z) {
        return ticking.get(ChunkUtil.indexBlock(x, y, z));
    }

    public void setTicking(int x, int y, int z, boolean value) {
        ticking.set(ChunkUtil.indexBlock(x, y, z), value);
    }

    public Instant getScheduledTick(int index) {
        return scheduledTicks.get(index);
    }

    public void scheduleTick(int index, Instant when) {
        scheduledTicks.put(index, when);
    }
}
