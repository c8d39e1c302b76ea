/*
 * Stand-in for the game server API (stubs/): block index maths for chunk sections of 32x32x32
 * blocks. A block index packs local x, z and y as y << 10 | z << 5 | x.
 */
package com.hypixel.hytale.math.util;

public final class ChunkUtil {

    public static final int SIZE_BITS = 5;
    public static final int SIZE = 1 << SIZE_BITS;
    private static final int MASK = SIZE - 1;

    private ChunkUtil() {}

    public static int indexBlock(int x, int y, int z) {
        return (y & MASK) << (2 * SIZE_BITS) | (z & MASK) << SIZE_BITS | (x & MASK);
    }

    public static int xFromIndex(int index) {
        return index & MASK;
    }

    public static int zFromIndex(int index) {
        return (index >> SIZE_BITS) & MASK;
    }

    public static int yFromIndex(int index) {
        return (index >> (2 * SIZE_BITS)) & MASK;
    }

    public static int worldCoordFromLocalCoord(int sectionCoord, int localCoord) {
        return sectionCoord << SIZE_BITS | localCoord;
    }

    public static int sectionCoord(int worldCoord) {
        return worldCoord >> SIZE_BITS;
    }
}
