/* Stand-in for the game server API (stubs/): a fixed number of item slots. */
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;

public class ItemContainer {

    private final ItemStack[] slots;

    public ItemContainer(int capacity) {
        this.slots = new ItemStack[capacity];
    }

    public short getCapacity() {
        return (short) slots.length;
    }

    public ItemStack getItemStack(short slot) {
        return slots[slot];
    }

    public void setItemStackForSlot(short slot, ItemStack itemStack) {
        slots[slot] = itemStack;
    }

    /** Puts replacement in the slot only while it still holds expected; tells whether it did. */
    public boolean replaceItemStackInSlot(short slot, ItemStack expected, ItemStack replacement) {
        if (slots[slot] != expected) return false;
        slots[slot] = replacement;
        return true;
    }
}
