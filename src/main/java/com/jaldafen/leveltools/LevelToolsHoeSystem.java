/*
 * Reacts when a tilled-soil block entity is spawned, finds the nearest in-range player holding a
 * hoe, and applies that hoe's abilities. The block changes are queued through the command buffer,
 * not made inside the add callback. Fertile Touch runs on the origin block first, then Wide Till
 * converts eligible horizontal neighbours and optionally fertilizes each one. A per-thread flag
 * stays set while that queued task runs, so soil entities spawned by its own block writes are
 * ignored instead of cascading outward.
 */
package com.jaldafen.leveltools;

import com.hypixel.hytale.builtin.adventure.farming.states.TilledSoilBlock;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.RefSystem;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.inventory.ActiveSlotInventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.block.BlockEntity;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.time.WorldTimeResource;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockOperations;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockComponentSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.logging.Level;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

/**
 * Wide Till: when the player (max 7.5 blocks away) tills soil with a Hoe,
 * the 8 surrounding soil blocks are tilled too.
 * Fertile Touch: tilled soil is watered+fertilized for 1800 game seconds.
 */
public class LevelToolsHoeSystem extends RefSystem<ChunkStore> {

    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    /**
     * Re-entry guard checked in onEntityAdded and again inside the deferred task. It starts false
     * on every thread and is reset in a finally block, so an exception cannot leave the system
     * permanently disabled.
     */
    private static final ThreadLocal<Boolean> IS_WIDE_TILLING = ThreadLocal.withInitial(() -> false);

    /**
     * Squared form of 7.5 blocks (7.5 * 7.5 = 56.25), compared against squared distances so no
     * square root is needed.
     */
    private static final double MAX_PLAYER_DISTANCE_SQ = 56.25;
    /**
     * Added to the current game time, so soil tilled at game time T stays watered until T + 1800
     * s.
     */
    private static final long WATER_DURATION_SECONDS = 1800;

    private final Query<ChunkStore> query;

    public LevelToolsHoeSystem() {
        // Matches only entities carrying both components, which are exactly the two that
        // onEntityAdded reads back.
        this.query = Query.and(
                TilledSoilBlock.getComponentType(),
                BlockModule.BlockStateInfo.getComponentType()
        );
    }

    @Nonnull
    @Override
    public Query<ChunkStore> getQuery() {
        return this.query;
    }

    @Override
    public void onEntityAdded(@Nonnull Ref<ChunkStore> ref, @Nonnull AddReason reason,
                              @Nonnull Store<ChunkStore> store, @Nonnull CommandBuffer<ChunkStore> commandBuffer) {
        // Any other add reason is ignored, so perks fire only for freshly spawned soil entities.
        if (reason != AddReason.SPAWN) return;
        if (IS_WIDE_TILLING.get()) return;

        try {
            BlockModule.BlockStateInfo blockInfo = commandBuffer.getComponent(ref, BlockModule.BlockStateInfo.getComponentType());
            TilledSoilBlock tilledSoil = commandBuffer.getComponent(ref, TilledSoilBlock.getComponentType());
            if (blockInfo == null || tilledSoil == null) return;

            Ref<ChunkStore> sectionRef = blockInfo.getSectionRef();
            if (sectionRef == null || !sectionRef.isValid()) return;
            // The section supplies the chunk-section coordinates needed to turn the block's local
            // index into world coordinates below.
            ChunkSection chunkSection = commandBuffer.getComponent(sectionRef, ChunkSection.getComponentType());
            if (chunkSection == null) return;

            int index = blockInfo.getIndex();
            // The packed index is split into local x, y and z, then each is combined with the
            // section coordinate on the same axis.
            int localX = ChunkUtil.xFromIndex(index);
            int localY = ChunkUtil.yFromIndex(index);
            int localZ = ChunkUtil.zFromIndex(index);
            int worldX = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getX(), localX);
            int worldY = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getY(), localY);
            int worldZ = ChunkUtil.worldCoordFromLocalCoord(chunkSection.getZ(), localZ);

            World world = store.getExternalData().getWorld();
            if (world == null) return;

            // Find hoe + player within range = server-side RPG validation.
            ItemStack heldHoe = findNearbyHoe(world, worldX, worldY, worldZ);
            if (ItemStack.isEmpty(heldHoe)) return;

            // If the hoe has neither ability, nothing is queued at all.
            boolean wideTill = LevelToolsDropSystem.hasAbility(heldHoe, "wide_till");
            boolean fertile = LevelToolsDropSystem.hasAbility(heldHoe, "fertile_touch");
            if (!wideTill && !fertile) return;

            // Work is deferred to the command buffer, and the captured coordinates and flags are
            // final locals. The flag is set here, around the actual block writes, because those
            // writes are what spawn new soil entities.
            commandBuffer.run(defStore -> {
                if (IS_WIDE_TILLING.get()) return;
                IS_WIDE_TILLING.set(true);
                try {
                    Store<EntityStore> entityStore = world.getEntityStore().getStore();
                    WorldTimeResource timeRes = entityStore.getResource(WorldTimeResource.getResourceType());
                    // Falls back to wall-clock time when the world has no time resource, so the
                    // expiry is still computable.
                    Instant gameTime = (timeRes != null) ? timeRes.getGameTime() : Instant.now();
                    Instant wateredUntil = gameTime.plus(WATER_DURATION_SECONDS, ChronoUnit.SECONDS);

                    // The origin block is fertilized even when Wide Till is absent.
                    if (fertile) {
                        applyFertileTouchAt(world, worldX, worldY, worldZ, gameTime, wateredUntil);
                    }

                    if (!wideTill) return;

                    // If the tilled-dirt asset is missing, Wide Till is skipped, but any
                    // fertilizing already done on the origin block stays.
                    BlockType tilledType = BlockType.getAssetMap().getAsset("Soil_Dirt_Tilled");
                    int tilledId = BlockType.getAssetMap().getIndex("Soil_Dirt_Tilled");
                    if (tilledType == null || tilledId < 0) return;

                    // Visits the 3x3 ring around the origin at the same height, skipping the
                    // centre, which gives eight neighbours.
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            if (dx == 0 && dz == 0) continue;
                            tillNeighborIfValid(world, worldX + dx, worldY, worldZ + dz,
                                    tilledId, tilledType, fertile, gameTime, wateredUntil);
                        }
                    }
                } catch (Throwable t) {
                    // Failures are logged and swallowed, so one bad neighbour aborts the rest of
                    // the ring without propagating.
                    LOGGER.at(Level.WARNING).log("[LevelTools] Deferred Hoe perk error: %s", t.getMessage());
                } finally {
                    IS_WIDE_TILLING.set(false);
                }
            });
        } catch (Throwable t) {
            LOGGER.at(Level.WARNING).log("[LevelTools] Hoe perk error: %s", t.getMessage());
        }
    }

    /**
     * No state is held per soil entity, so removal needs no cleanup.
     */
    @Override
    public void onEntityRemove(@Nonnull Ref<ChunkStore> ref, @Nonnull RemoveReason reason,
                               @Nonnull Store<ChunkStore> store, @Nonnull CommandBuffer<ChunkStore> commandBuffer) {}

    /**
     * Any id containing "Tilled" is rejected first, so already-tilled neighbours are left alone.
     * Dirt, grass and mud variants are then matched by prefix, and the other three soils by exact
     * id.
     */
    private static boolean isTillableSoil(String blockId) {
        if (blockId == null) return false;
        if (blockId.contains("Tilled")) return false;
        return blockId.startsWith("Soil_Dirt")
                || blockId.startsWith("Soil_Grass")
                || blockId.startsWith("Soil_Mud")
                || blockId.equals("Soil_Leaves")
                || blockId.equals("Soil_Needles")
                || blockId.equals("Soil_Pathway");
    }

    /**
     * Treats the space above as open when its section or block data is unavailable, when the block
     * id is 0, or when the block type is unknown. A known block counts as open only if its id
     * starts with "Plant_Grass".
     */
    private static boolean isOpenAbove(World world, int x, int y, int z) {
        ChunkStore chunkStore = world.getChunkStore();
        Ref<ChunkStore> sectionRef = chunkStore.getChunkSectionReferenceAtBlock(x, y + 1, z);
        if (sectionRef == null || !sectionRef.isValid()) return true;

        BlockSection blockSection = chunkStore.getStore().getComponent(sectionRef, BlockSection.getComponentType());
        if (blockSection == null) return true;

        int aboveId = blockSection.get(x, y + 1, z);
        if (aboveId == 0) return true;

        BlockType above = BlockType.getAssetMap().getAsset(aboveId);
        if (above == null || above.getId() == null) return true;
        return above.getId().startsWith("Plant_Grass");
    }

    /**
     * Returns the hoe of the closest qualifying player, measured to the block's centre (+0.5 on
     * each axis), or null if none is within 7.5 blocks.
     */
    private static ItemStack findNearbyHoe(World world, int x, int y, int z) {
        Store<EntityStore> entityStore = world.getEntityStore().getStore();
        ItemStack bestHoe = null;
        double bestDistSq = MAX_PLAYER_DISTANCE_SQ;
        for (PlayerRef playerRef : world.getPlayerRefs()) {
            if (playerRef == null || !playerRef.isValid()) continue;
            Ref<EntityStore> pRef = playerRef.getReference();
            if (pRef == null || !pRef.isValid()) continue;
            TransformComponent transform = entityStore.getComponent(pRef, TransformComponent.getComponentType());
            if (transform == null) continue;
            Vector3d pos = transform.getPosition();
            double dx = pos.x - (x + 0.5);
            double dy = pos.y - (y + 0.5);
            double dz = pos.z - (z + 0.5);
            double distSq = dx * dx + dy * dy + dz * dz;
            // bestDistSq shrinks only when a hoe is actually found. A nearer player without a hoe
            // therefore never hides a farther one who has one. Example: players at squared
            // distances 9 (no hoe) and 25 (hoe) return the second player's hoe.
            if (distSq > bestDistSq) continue;

            ActiveSlotInventoryComponent active = LevelToolsSystem.getActiveComponent(pRef, entityStore);
            // A negative active slot means nothing is selected, so that player is skipped.
            if (active == null || active.getActiveSlot() < 0) continue;
            ItemStack held = active.getInventory().getItemStack((short) active.getActiveSlot());
            if (ItemStack.isEmpty(held)) continue;
            String id = held.getItemId();
            // Only items whose id starts with "Tool_Hoe_" count as hoes.
            if (id == null || !id.startsWith("Tool_Hoe_")) continue;
            bestHoe = held;
            bestDistSq = distSq;
        }
        return bestHoe;
    }

    private static void tillNeighborIfValid(World world, int x, int y, int z,
                                            int tilledBlockId, BlockType tilledBlockType,
                                            boolean applyFertile, Instant gameTime, Instant wateredUntil) {
        ChunkStore chunkStore = world.getChunkStore();
        Store<ChunkStore> store = chunkStore.getStore();

        // A neighbour in an unloaded or missing section is silently skipped.
        Ref<ChunkStore> sectionRef = chunkStore.getChunkSectionReferenceAtBlock(x, y, z);
        if (sectionRef == null || !sectionRef.isValid()) return;
        BlockSection blockSection = store.getComponent(sectionRef, BlockSection.getComponentType());
        if (blockSection == null) return;

        int currentId = blockSection.get(x, y, z);
        BlockType currentType = BlockType.getAssetMap().getAsset(currentId);
        if (currentType == null || !isTillableSoil(currentType.getId())) return;
        // Soil covered by anything other than open space or grass plants is not tilled.
        if (!isOpenAbove(world, x, y, z)) return;

        int rotationIndex = blockSection.getRotationIndex(x, y, z);
        // Keeps the neighbour's existing rotation while replacing the block with tilled dirt.
        BlockOperations.setBlock(chunkStore, sectionRef, x, y, z, tilledBlockId, tilledBlockType, rotationIndex, 0, 256);

        if (applyFertile) {
            // Runs after setBlock so the block it inspects is already the tilled type.
            applyFertileTouchAt(world, x, y, z, gameTime, wateredUntil);
        }
    }

    /**
     * Marks the soil at a position as fertilized and watered until wateredUntil, creating its
     * block entity if needed. It then swaps the block to whatever visual type the soil state
     * computes.
     */
    private static void applyFertileTouchAt(World world, int x, int y, int z,
                                            Instant gameTime, Instant wateredUntil) {
        ChunkStore chunkStore = world.getChunkStore();
        Store<ChunkStore> store = chunkStore.getStore();

        Ref<ChunkStore> sectionRef = chunkStore.getChunkSectionReferenceAtBlock(x, y, z);
        if (sectionRef == null || !sectionRef.isValid()) return;
        BlockSection blockSection = store.getComponent(sectionRef, BlockSection.getComponentType());
        BlockComponentSection compSection = store.getComponent(sectionRef, BlockComponentSection.getComponentType());
        if (blockSection == null || compSection == null) return;

        int soilIndex = ChunkUtil.indexBlock(x, y, z);
        BlockType currentType = BlockType.getAssetMap().getAsset(blockSection.get(soilIndex));
        if (currentType == null) return;

        Ref<ChunkStore> blockRef = compSection.getBlockReference(soilIndex);
        if (blockRef == null || !blockRef.isValid()) {
            // A freshly set block may not have a block entity yet, so one is created from the
            // current type and filler value.
            blockRef = BlockEntity.ensureBlockEntity(store, sectionRef, compSection, x, y, z, currentType, blockSection.getFiller(soilIndex));
        }
        if (blockRef == null || !blockRef.isValid()) return;

        TilledSoilBlock soil = store.getComponent(blockRef, TilledSoilBlock.getComponentType());
        // Positions whose entity has no tilled-soil component, such as non-soil blocks, are left
        // unchanged.
        if (soil == null) return;

        soil.setFertilized(true);
        soil.setWateredUntil(wateredUntil);
        // Persists the changed soil state, enables ticking for the block, and schedules a tick at
        // the moment the watering ends.
        compSection.markBlockNeedsSaving(soilIndex);
        blockSection.setTicking(x, y, z, true);
        blockSection.scheduleTick(soilIndex, wateredUntil);

        // Evaluated at the current game time. The block is rewritten only when the computed id
        // differs from the current one, keeping its rotation.
        String computed = soil.computeBlockType(gameTime, currentType);
        if (computed != null && !computed.equals(currentType.getId())) {
            int computedId = BlockType.getAssetMap().getIndex(computed);
            BlockType computedBt = BlockType.getAssetMap().getAsset(computed);
            if (computedId >= 0 && computedBt != null) {
                int rot = blockSection.getRotationIndex(x, y, z);
                BlockOperations.setBlock(chunkStore, sectionRef, x, y, z, computedId, computedBt, rot, 0, 2);
            }
        }
    }
}
