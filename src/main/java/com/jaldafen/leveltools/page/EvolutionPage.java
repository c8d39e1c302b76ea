/*
 * Lets a player raise one hotbar item by one material tier, paying with one evolution stone held
 * in the active slot. build stores the entity ref and store, reads the held stone's tier and fills
 * nine slot widgets, binding each to an "evolve_N" action. handleDataEvent turns that action into
 * a slot index for processEvolution, which uses the ref and store that build stored, so build has
 * to run before any event is handled. An evolution checks the stone against the next tier, takes
 * one stone, replaces the item under a new id and a stored "+N" name, then notifies the player and
 * closes the page.
 */
package com.jaldafen.leveltools.page;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.asset.type.item.config.ItemQuality;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.inventory.ActiveSlotInventoryComponent;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.jaldafen.leveltools.LevelToolsPlugin;
import com.jaldafen.leveltools.LevelToolsSystem;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import org.bson.BsonDocument;
import org.bson.BsonString;

public class EvolutionPage extends InteractiveCustomUIPage<EvolutionPage.EvolutionData> {

    private static final String UI_PATH = "LevelTools/JaldafenEvolution.ui";
    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
    /**
     * Set only by build; processEvolution and rebuild read them later, outside the build call.
     */
    private Ref<EntityStore> entityRef;
    private Store<EntityStore> store;

    /**
     * Order is the upgrade chain: each entry's successor is the tier a stone of that name
     * produces. Item id segments are matched case-sensitively, stone names case-insensitively, and
     * Onyxium, being last, has no successor.
     */
    private static final List<String> MATERIAL_TIERS = Arrays.asList(
            "Crude", "Copper", "Iron", "Thorium", "Cobalt", "Adamantite", "Mithril", "Onyxium"
    );

    public EvolutionPage(@Nonnull PlayerRef playerRef) {
        // The page can be dismissed, and incoming event payloads are decoded with
        // EvolutionData.CODEC.
        super(playerRef, CustomPageLifetime.CanDismiss, EvolutionData.CODEC);
    }

    /**
     * Event payload with one "Action" string, filled from the EventData.of("Action", ...) bindings
     * that build registers.
     */
    public static class EvolutionData {
        public String action;
        public static final BuilderCodec<EvolutionData> CODEC = BuilderCodec.builder(EvolutionData.class, EvolutionData::new)
                .addField(new KeyedCodec<>("Action", Codec.STRING), (d, a) -> d.action = a, d -> d.action).build();
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store, @Nonnull EvolutionData data) {
        // A payload without an action is ignored, since only "close" and "evolve_N" carry meaning.
        if (data == null || data.action == null) return;
        String action = data.action;

        if (action.equals("close")) {
            this.close();
            return;
        }

        // "evolve_" is seven characters, so "evolve_3" parses to 3. A non-numeric suffix is
        // dropped silently, and the 0 to 8 range matches the nine hotbar buttons.
        if (action.startsWith("evolve_")) {
            int slotIndex = -1;
            try {
                slotIndex = Integer.parseInt(action.substring(7));
            } catch (Exception e) {
                return;
            }
            if (slotIndex >= 0 && slotIndex < 9) {
                processEvolution(slotIndex);
            }
        }
    }

    /**
     * Checks run in order: player, hotbar, target slot, held stone, tier match, and the target
     * asset's existence. Each failure returns before anything changes, and most of them tell the
     * player why.
     */
    private void processEvolution(int slotIndex) {
        Player player = store.getComponent(entityRef, EntityModule.get().getPlayerComponentType());
        if (player == null) return;
        InventoryComponent.Hotbar hotbarInventory = store.getComponent(entityRef, InventoryComponent.Hotbar.getComponentType());
        if (hotbarInventory == null) return;
        ItemContainer hotbarContainer = hotbarInventory.getInventory();

        ItemStack item = hotbarContainer.getItemStack((short) slotIndex);
        if (item == null || ItemStack.isEmpty(item)) {
            playerRef.sendMessage(Message.raw("That slot is empty.").color("#FF5555"));
            return;
        }

        ActiveSlotInventoryComponent activeComponent = LevelToolsSystem.getActiveComponent(entityRef, store);
        if (activeComponent == null) return;
        // The stone is read from the active slot at the moment of the click, not from the state
        // when the page was built, so swapping items after opening is caught here.
        ItemStack heldItem = activeComponent.getInventory().getItemStack((short) activeComponent.getActiveSlot());

        if (heldItem == null || ItemStack.isEmpty(heldItem) ||
                !heldItem.getItemId().toLowerCase().startsWith("jaldafen_evolution_stone_")) {
            playerRef.sendMessage(Message.raw("You must be holding an Evolution Stone to evolve a tool.").color("#FF5555"));
            return;
        }

        // The prefix test is done on the lowercased id but the substring is cut from the original,
        // so the tier keeps its own case in messages.
        String stoneTier = heldItem.getItemId().substring("jaldafen_evolution_stone_".length());
        // Null here means no id segment is a known tier with a successor, or that successor
        // differs from the stone's tier; whether the asset exists is checked next.
        String candidateId = getCandidateEvolvedItemId(item.getItemId(), stoneTier);
        if (candidateId == null) {
            String expectedMaterial = getExpectedMaterial(stoneTier);
            playerRef.sendMessage(Message.raw("The " + stoneTier + " Evolution Stone only works with " + expectedMaterial + " gear.").color("#FF5555"));
            return;
        }
        if (!itemExists(candidateId)) {
            playerRef.sendMessage(Message.raw("This item cannot evolve further (no " + stoneTier + " tier exists).").color("#FF5555"));
            return;
        }

        // 1. CONSUME ONE STONE FROM THE HELD STACK
        if (heldItem.getQuantity() > 1) {
            // The stone is taken before the item is replaced. The smaller stack keeps the stone's
            // durability and metadata, while a last stone is replaced with null so the slot
            // empties.
            ItemStack newStone = new ItemStack(
                    heldItem.getItemId(),
                    heldItem.getQuantity() - 1,
                    heldItem.getDurability(),
                    heldItem.getMaxDurability(),
                    heldItem.getMetadata()
            );
            activeComponent.getInventory().replaceItemStackInSlot((short) activeComponent.getActiveSlot(), heldItem, newStone);
        } else {
            activeComponent.getInventory().replaceItemStackInSlot((short) activeComponent.getActiveSlot(), heldItem, null);
        }

        // 2. BUILD NEW NAMING
        BsonDocument clonedMeta = item.getMetadata() != null ? item.getMetadata().clone() : new BsonDocument();
        // A name stored by an earlier evolution comes first; otherwise the display name is derived
        // from the current item id.
        String currentName = clonedMeta.containsKey("JaldafenOriginalName") ?
                clonedMeta.getString("JaldafenOriginalName").getValue() : formatName(item.getItemId());

        // The suffix after the last " ★" or " +" is read and incremented: "Iron Sword +2" gives 3,
        // " ★4" gives 5, no suffix or unparsable text leaves 1.
        int stars = 1;
        if (currentName.contains(" \u2605")) { // " ★"
            int starIdx = currentName.lastIndexOf(" \u2605");
            String starStr = currentName.substring(starIdx + 2).trim();
            if (!starStr.isEmpty()) {
                try {
                    stars = Integer.parseInt(starStr) + 1;
                } catch (Exception ignored) {}
            }
        } else if (currentName.contains(" +")) {
            int plusIdx = currentName.lastIndexOf(" +");
            String tierStr = currentName.substring(plusIdx + 2).trim();
            if (!tierStr.isEmpty()) {
                try {
                    stars = Integer.parseInt(tierStr) + 1;
                } catch (Exception ignored) {}
            }
        }

        // The new name is built from the new id rather than the old name, and always in the " +"
        // form, so the star form is only ever read, never written.
        String baseNewName = formatName(candidateId);
        String finalName = baseNewName + " +" + stars;

        // Storing the name in the cloned metadata is what lets the next evolution read the current
        // count.
        clonedMeta.put("JaldafenOriginalName", new BsonString(finalName));

        // 3. CREATE AND REPLACE
        ItemStack evolvedItem = new ItemStack(candidateId, item.getQuantity(), item.getDurability(), item.getMaxDurability(), clonedMeta);
        // Quantity, durability and max durability carry over; only the id and metadata change.
        hotbarContainer.replaceItemStackInSlot((short) slotIndex, item, evolvedItem);

        // 4. NOTIFICATIONS
        playerRef.sendMessage(Message.join(
                Message.raw("[EVOLVED] ").color("#55FF55").bold(true),
                Message.raw("Your item evolved into ").color("#FFFFFF"),
                Message.raw(finalName + "!").color("#FFD866").bold(true)
        ));

        // The banner service may be null, in which case only the chat message appears.
        if (LevelToolsPlugin.getBannerService() != null) {
            LevelToolsPlugin.getBannerService().showEvolution(playerRef, candidateId, finalName);
        }

        this.close(); // Close the evolution UI after successfully evolving
    }

    /**
     * Returns the tier below the stone's tier, compared without case: "Iron" gives "Copper". A
     * null or unknown tier, or "Crude", falls back to "Crude".
     */
    private String getExpectedMaterial(String stoneTier) {
        if (stoneTier == null) return "Crude";
        for (int i = 0; i < MATERIAL_TIERS.size(); i++) {
            if (MATERIAL_TIERS.get(i).equalsIgnoreCase(stoneTier) && i > 0) {
                return MATERIAL_TIERS.get(i - 1);
            }
        }
        return "Crude";
    }

    /**
     * Reads the quality value through the item's quality index. A null item, a missing quality
     * asset or any throwable gives 1.
     */
    private int getItemQualityValue(Item item) {
        if (item == null) return 1;
        try {
            int qualityIndex = item.getQualityIndex();
            ItemQuality quality = ItemQuality.getAssetMap().getAsset(qualityIndex);
            if (quality == null) return 1;
            return quality.getQualityValue();
        } catch (Throwable ignored) {
            return 1;
        }
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder builder, @Nonnull UIEventBuilder events, @Nonnull Store<EntityStore> store) {
        // Stored so later event handling and rebuild can reach the same entity and store.
        this.entityRef = ref;
        this.store = store;
        builder.append(UI_PATH);

        Player player = store.getComponent(ref, EntityModule.get().getPlayerComponentType());
        if (player == null) return;

        // If no stone is held, stoneTier stays null. The title labels then keep whatever the UI
        // file defines, and getEvolvedItemId returns null for every slot, so no slot shows READY.
        String stoneTier = null;
        ActiveSlotInventoryComponent activeComponent = LevelToolsSystem.getActiveComponent(ref, store);
        if (activeComponent != null && activeComponent.getActiveSlot() >= 0) {
            ItemStack heldItem = activeComponent.getInventory().getItemStack((short) activeComponent.getActiveSlot());
            if (heldItem != null && !ItemStack.isEmpty(heldItem) &&
                    heldItem.getItemId().toLowerCase().startsWith("jaldafen_evolution_stone_")) {
                stoneTier = heldItem.getItemId().substring("jaldafen_evolution_stone_".length());
            }
        }

        if (stoneTier != null) {
            String expectedMat = getExpectedMaterial(stoneTier);
            builder.set("#EvolutionTitle.Text", stoneTier.toUpperCase() + " EVOLUTION STONE");
            builder.set("#StoneInfoLabel.Text", "Select a " + expectedMat + " tool, weapon, armor, or shield from your Hotbar:");
        }

        InventoryComponent.Hotbar hotbarInventory = store.getComponent(ref, InventoryComponent.Hotbar.getComponentType());
        if (hotbarInventory != null) {
            ItemContainer hotbarContainer = hotbarInventory.getInventory();

            for (int i = 0; i < 9; i++) {
                String slotItemId = "#SlotItem" + i;
                String slotBtnId = "#SlotBtn" + i;
                String slotReadyId = "#SlotReady" + i;
                String slotStatusId = "#SlotStatus" + i;

                ItemStack item = hotbarContainer.getItemStack((short) i);
                // A binding is added for every slot, empty ones included, so clicking an empty
                // slot reaches processEvolution, which reports that it is empty.
                events.addEventBinding(CustomUIEventBindingType.Activating, slotBtnId, EventData.of("Action", "evolve_" + i), false);

                if (item != null && !ItemStack.isEmpty(item)) {
                    builder.set(slotItemId + ".ItemId", item.getItemId());
                    builder.set(slotItemId + ".Quantity", item.getQuantity());

                    String evolvedId = getEvolvedItemId(item.getItemId(), stoneTier);
                    int level = LevelToolsSystem.getToolLevel(item);

                    // Status precedence: READY if an evolution target exists, else the tool level
                    // if above zero, else the one-based slot number; empty slots use a darker
                    // shade.
                    if (evolvedId != null) {
                        builder.set(slotReadyId + ".Visible", true);
                        builder.set(slotStatusId + ".Text", "READY");
                        builder.set(slotStatusId + ".Style.TextColor", "#55FF55");
                    } else if (level > 0) {
                        builder.set(slotReadyId + ".Visible", false);
                        builder.set(slotStatusId + ".Text", "Lv." + level);
                        builder.set(slotStatusId + ".Style.TextColor", "#6e7a8a");
                    } else {
                        builder.set(slotReadyId + ".Visible", false);
                        builder.set(slotStatusId + ".Text", String.valueOf(i + 1));
                        builder.set(slotStatusId + ".Style.TextColor", "#5a6a7a");
                    }
                } else {
                    builder.set(slotReadyId + ".Visible", false);
                    builder.set(slotStatusId + ".Text", String.valueOf(i + 1));
                    builder.set(slotStatusId + ".Style.TextColor", "#3d4a5a");
                }
            }
        }

        events.addEventBinding(CustomUIEventBindingType.Activating, "#CloseButton", EventData.of("Action", "close"), false);
    }

    /**
     * Repeats build with fresh builders and sends the result as an update; it returns without
     * doing anything if build never ran.
     */
    protected void rebuild() {
        if (this.entityRef == null || this.store == null) return;
        UICommandBuilder builder = new UICommandBuilder();
        UIEventBuilder events = new UIEventBuilder();
        this.build(this.entityRef, builder, events, this.store);
        this.sendUpdate(builder, false);
    }

    /**
     * Counts as evolvable only when a candidate id exists and names a registered asset.
     */
    private String getEvolvedItemId(String itemId, String stoneTier) {
        String candidateId = getCandidateEvolvedItemId(itemId, stoneTier);
        return itemExists(candidateId) ? candidateId : null;
    }

    /**
     * The id is split on underscores, at least three parts are required, and the first segment is
     * skipped. The first later segment that is a tier with a successor decides. For example,
     * "Weapon_Sword_Iron" with a Thorium stone gives "Weapon_Sword_Thorium", while a Cobalt stone
     * gives null. An Onyxium segment is passed over because it has no successor.
     */
    private String getCandidateEvolvedItemId(String itemId, String stoneTier) {
        if (itemId == null || stoneTier == null) return null;
        String[] parts = itemId.split("_");
        if (parts.length < 3) return null;

        for (int i = 1; i < parts.length; i++) {
            int index = MATERIAL_TIERS.indexOf(parts[i]);
            if (index != -1 && index + 1 < MATERIAL_TIERS.size()) {
                String nextMaterial = MATERIAL_TIERS.get(index + 1);
                if (!nextMaterial.equalsIgnoreCase(stoneTier)) return null;
                parts[i] = nextMaterial;
                return String.join("_", parts);
            }
        }
        return null;
    }

    /**
     * A lookup that returns Item.UNKNOWN counts as missing, just like null.
     */
    private boolean itemExists(String itemId) {
        if (itemId == null) return false;
        Item target = Item.getAssetMap().getAsset(itemId);
        return target != null && target != Item.UNKNOWN;
    }

    /**
     * Names are built by LevelToolsSystem, so the star and plus parsing above depends on what
     * formatToolName produces.
     */
    private String formatName(String itemId) {
        return LevelToolsSystem.formatToolName(itemId);
    }
}
