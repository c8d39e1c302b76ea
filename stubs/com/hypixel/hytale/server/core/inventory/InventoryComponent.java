/* Stand-in for the game server API (stubs/): the inventory parts of an entity, each its own component. */
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public abstract class InventoryComponent {

    private final ItemContainer inventory;

    protected InventoryComponent(ItemContainer inventory) {
        this.inventory = inventory;
    }

    public ItemContainer getInventory() {
        return inventory;
    }

    /** The item in the hotbar's active slot, or null. */
    public static ItemStack getItemInHand(Store<EntityStore> store, Ref<EntityStore> ref) {
        Hotbar hotbar = store.getComponent(ref, Hotbar.getComponentType());
        if (hotbar == null || hotbar.getActiveSlot() < 0) return null;
        return hotbar.getInventory().getItemStack((short) hotbar.getActiveSlot());
    }

    public static final class Armor extends InventoryComponent {
        private static final ComponentType<EntityStore, Armor> TYPE = new ComponentType<>(Armor.class);

        public Armor(ItemContainer inventory) {
            super(inventory);
        }

        public static ComponentType<EntityStore, Armor> getComponentType() {
            return TYPE;
        }
    }

    public static final class Hotbar extends ActiveSlotInventoryComponent {
        private static final ComponentType<EntityStore, Hotbar> TYPE = new ComponentType<>(Hotbar.class);

        public Hotbar(ItemContainer inventory, int activeSlot) {
            super(inventory, activeSlot);
        }

        public static ComponentType<EntityStore, Hotbar> getComponentType() {
            return TYPE;
        }
    }

    public static final class Utility extends ActiveSlotInventoryComponent {
        private static final ComponentType<EntityStore, Utility> TYPE = new ComponentType<>(Utility.class);

        public Utility(ItemContainer inventory, int activeSlot) {
            super(inventory, activeSlot);
        }

        public static ComponentType<EntityStore, Utility> getComponentType() {
            return TYPE;
        }
    }
}
