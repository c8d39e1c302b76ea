/*
 * Abilities of an item. They are kept in the item's metadata under JaldafenAbilities as an array
 * of ability ids, such as "thorns" or "wide_till".
 */
package com.jaldafen.leveltools;

import com.hypixel.hytale.server.core.inventory.ItemStack;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;

public final class LevelToolsDropSystem {

    private static final String ABILITIES_KEY = "JaldafenAbilities";

    private LevelToolsDropSystem() {}

    /**
     * True when the item's ability array holds the id; an item without metadata or without the
     * array has no abilities.
     */
    public static boolean hasAbility(@Nullable ItemStack item, @Nonnull String abilityId) {
        if (ItemStack.isEmpty(item)) return false;
        BsonDocument meta = item.getMetadata();
        BsonValue abilities = meta != null ? meta.get(ABILITIES_KEY) : null;
        return abilities != null && abilities.isArray() && abilities.asArray().contains(new BsonString(abilityId));
    }
}
