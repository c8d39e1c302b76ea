/*
 * Helpers shared by the defense, hoe and evolution code: an item's tool level, whether an item
 * is a shield, the inventory component that holds the item in hand, and the display name of an
 * item id. The level is kept in the item's metadata under JaldafenToolLevel.
 */
package com.jaldafen.leveltools;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.inventory.ActiveSlotInventoryComponent;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bson.BsonDocument;
import org.bson.BsonValue;

public final class LevelToolsSystem {

    private static final String TOOL_LEVEL_KEY = "JaldafenToolLevel";

    private LevelToolsSystem() {}

    /**
     * Nivel guardado en la metadata del item; 0 si no tiene.
     */
    public static int getToolLevel(@Nullable ItemStack item) {
        if (ItemStack.isEmpty(item)) return 0;
        BsonDocument meta = item.getMetadata();
        BsonValue level = meta != null ? meta.get(TOOL_LEVEL_KEY) : null;
        return level != null && level.isNumber() ? level.asNumber().intValue() : 0;
    }

    /**
     * Shields are recognised by the "Shield" segment of the id, read from the item asset when
     * it is known and from the stack's own id otherwise.
     */
    public static boolean isShield(@Nullable Item item, @Nullable String itemId) {
        String id = item != null && item != Item.UNKNOWN ? item.getId() : itemId;
        return id != null && Arrays.asList(id.split("_")).contains("Shield");
    }

    /**
     * The hotbar, whose active slot holds the item in the player's hand; null when the entity
     * has none.
     */
    @Nullable
    public static ActiveSlotInventoryComponent getActiveComponent(@Nonnull Ref<EntityStore> ref,
                                                                  @Nonnull Store<EntityStore> store) {
        return store.getComponent(ref, InventoryComponent.Hotbar.getComponentType());
    }

    /**
     * The id without its category, material first: "Weapon_Sword_Iron" gives "Iron Sword" and
     * "Tool_Hoe_Copper" gives "Copper Hoe". An id without underscores is returned as it is.
     */
    @Nonnull
    public static String formatToolName(@Nonnull String itemId) {
        String[] parts = itemId.split("_");
        if (parts.length < 2) return itemId;
        String material = parts[parts.length - 1];
        if (parts.length == 2) return material;
        return material + " " + String.join(" ", Arrays.copyOfRange(parts, 1, parts.length - 1));
    }
}
