/* Stand-in for the game server API (stubs/): an amount of one item with its durability and metadata. */
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.server.core.asset.type.item.config.Item;

import org.bson.BsonDocument;

public final class ItemStack {

    private final String itemId;
    private final int quantity;
    private final double durability;
    private final double maxDurability;
    private final BsonDocument metadata;

    public ItemStack(String itemId, int quantity, double durability, double maxDurability, BsonDocument metadata) {
        this.itemId = itemId;
        this.quantity = quantity;
        this.durability = durability;
        this.maxDurability = maxDurability;
        this.metadata = metadata;
    }

    public static boolean isEmpty(ItemStack itemStack) {
        return itemStack == null || itemStack.itemId == null || itemStack.quantity <= 0;
    }

    public String getItemId() {
        return itemId;
    }

    public Item getItem() {
        Item item = Item.getAssetMap().getAsset(itemId);
        return item != null ? item : Item.UNKNOWN;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getDurability() {
        return durability;
    }

    public double getMaxDurability() {
        return maxDurability;
    }

    /** An item with no maximum durability never wears out. */
    public boolean isUnbreakable() {
        return maxDurability <= 0;
    }

    public BsonDocument getMetadata() {
        return metadata;
    }

    @Override
    public String toString() {
        return quantity + "x " + itemId;
    }
}
