/* Stand-in for the game server API (stubs/): an inventory part with a selected slot (-1 for none). */
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.server.core.inventory.container.ItemContainer;

public abstract class ActiveSlotInventoryComponent extends InventoryComponent {

    private int activeSlot;

    protected ActiveSlotInventoryComponent(ItemContainer inventory, int activeSlot) {
        super(inventory);
        this.activeSlot = activeSlot;
    }

    public int getActiveSlot() {
        return activeSlot;
    }

    public void setActiveSlot(int activeSlot) {
        this.activeSlot = activeSlot;
    }
}
