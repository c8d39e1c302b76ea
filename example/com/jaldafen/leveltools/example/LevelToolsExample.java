/*
 * The example start: it does the game server's part and no more, on the stand-in in stubs/. It
 * loads the plug-in through manifest.json, fills the asset maps, puts a player and an attacking
 * mob into a world, runs one case of each job, prints what came back, and shuts the plug-in down.
 * The public helpers are the host's side that the tests use too.
 *
 * Run: mvn -q compile exec:java [-Dexec.args=DATA_FOLDER]   (config: DATA_FOLDER/config.json)
 */
package com.jaldafen.leveltools.example;

import com.hypixel.hytale.builtin.adventure.farming.states.TilledSoilBlock;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.asset.type.soundevent.config.SoundEvent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSystems;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.PluginManager;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockOperations;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockComponentSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.jaldafen.leveltools.LevelToolsPlugin;
import com.jaldafen.leveltools.hud.LevelUpBannerHud;

import java.nio.file.Path;
import java.time.Instant;
import java.util.UUID;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonString;
import org.joml.Vector3d;

/**
 * Runs the whole plug-in once from main and offers static helpers, shared with the tests, that
 * build players, mobs, items, ground and hits the way the host would.
 */
public final class LevelToolsExample {

    /**
     * Start time of every World built here; the watering and scheduled-tick times the hoe test
     * expects are counted from it, so changing it changes those strings.
     */
    public static final Instant DAWN = Instant.parse("2026-01-01T06:00:00Z");

    private LevelToolsExample() {}

    /**
     * The data folder is the first argument, or "data" when none is given; config.json is read
     * from that folder, and a missing key keeps its default.
     */
    public static void main(String[] args) throws Exception {
        HytaleServer server = new HytaleServer();
        // Loading through the manager runs the plug-in's constructor and setup, which binds the
        // config and registers the defense, hoe and banner systems and the evolve command.
        JavaPlugin plugin = PluginManager.load(server, Path.of(args.length > 0 ? args[0] : "data"));
        registerAssets();
        World world = new World(server, DAWN);
        Store<EntityStore> store = world.getEntityStore().getStore();
        // The ground is laid before anyone holds a hoe, so laying it tills nothing.
        layGround(world);

        // The player stands above (2,0,2), the block it tills later; the range test shows the
        // hoe's abilities act at 7 blocks from the player but not at 8.
        PlayerRef steve = addPlayer(world, new Vector3d(2.5, 1, 2.5));
        // An entity with 40 Health and no Player component, used as the attacker; thorns damage
        // reflected onto it comes off that Health.
        Ref<EntityStore> mob = mob(world, 40f);
        ItemContainer hotbar = inventory(steve, InventoryComponent.Hotbar.getComponentType());
        ItemContainer armor = inventory(steve, InventoryComponent.Armor.getComponentType());
        // The same gear as the defense test, so the printed numbers match it: the hit drops from
        // 20 to 17.8, Health ends at 84.2, Stamina at 55 and the mob at 37.
        hotbar.setItemStackForSlot((short) 0, item("Weapon_Sword_Iron", 1, 2));
        // The hoe sits in slot 1 and is made the active slot just before tilling.
        hotbar.setItemStackForSlot((short) 1, item("Tool_Hoe_Iron", 1, 4, "wide_till", "fertile_touch"));
        // Two stones: the evolution click uses one and leaves one in slot 8.
        hotbar.setItemStackForSlot((short) 8, item("Jaldafen_Evolution_Stone_Thorium", 2, 0));
        armor.setItemStackForSlot((short) 0, item("Armor_Iron_Chest", 1, 3, "thorns", "vitality"));
        armor.setItemStackForSlot((short) 1, item("Armor_Iron_Legs", 1, 0, "fortified"));
        // The shield goes in the utility container; its stamina_guard refunds a flat 5 Stamina on
        // the hit, taking 50 to 55.
        inventory(steve, InventoryComponent.Utility.getComponentType())
                .setItemStackForSlot((short) 0, item("Weapon_Shield_Iron", 1, 0, "stamina_guard"));

        System.out.println("== Defense: the mob hits Steve for 20");
        // The Damage object passes through the server's damage systems, so its amount afterwards
        // is the value left after mitigation.
        Damage hit = hit(world, mob, steve.getReference(), 20f);
        EntityStatMap stats = store.getComponent(steve.getReference(), EntityStatMap.getComponentType());
        System.out.printf("hit 20.0 -> %.1f; Steve Health %.1f, Stamina %.1f; mob Health %.1f%n", hit.getAmount(),
                stats.get(0), stats.get(1), store.getComponent(mob, EntityStatMap.getComponentType()).get(0));
        // Each armor piece keeps its own JaldafenDamageMitigated counter in its metadata; the legs
        // record one too, although only fortified comes from them.
        System.out.println("chest JaldafenDamageMitigated " + armor.getItemStack((short) 0).getMetadata().get("JaldafenDamageMitigated")
                + ", legs " + armor.getItemStack((short) 1).getMetadata().get("JaldafenDamageMitigated"));

        System.out.println("== Hoe: Steve tills (2,0,2) holding a hoe with wide_till and fertile_touch");
        // The hand item is read from the hotbar's active slot, so slot 1 must be active before the
        // tilled block is written.
        activeSlot(steve, 1);
        // Writing a tilled block at the centre is the tilling itself; the hoe system reacts to
        // that write and changes the blocks around it.
        setBlock(world, 2, 0, 2, "Soil_Dirt_Tilled");
        // Prints the 3 by 3 square around the centre, one z row per line with x across, each id
        // padded to 22 characters.
        for (int z = 1; z <= 3; z++) {
            StringBuilder row = new StringBuilder();
            for (int x = 1; x <= 3; x++) row.append(String.format("%-22s", blockId(world, x, 0, z)));
            System.out.println(row);
        }
        // (4,0,2) lies just outside the ring, so it shows that the ring's own writes set off no
        // further tilling; (2,0,1) started as grass.
        System.out.println("(4,0,2) stays " + blockId(world, 4, 0, 2) + "; (2,0,2) " + soilState(world, 2, 0, 2)
                + "; (2,0,1) " + soilState(world, 2, 0, 1));

        System.out.println("== Banner: level 7 on the hoe");
        // Only queues the banner; false gives the "LEVEL UP!" title, true the milestone title that
        // the fallback test expects. Nothing reaches the HUD until a world tick runs the banner
        // system.
        LevelToolsPlugin.getBannerService().showLevelUp(steve, "Tool_Hoe_Iron", "Hoe", 7, "+5% speed", false);
        Player player = store.getComponent(steve.getReference(), EntityModule.get().getPlayerComponentType());
        long start = System.currentTimeMillis();
        // The first tick runs BannerTickSystem for this player, which adds the HUD, fills its
        // fields and plays the sound.
        world.tick(0.05f);
        CustomUIHud hud = player.getHudManager().getCustomHud(LevelUpBannerHud.HUD_KEY);
        System.out.println("HUD: " + hud.getState().get("#LtBannerTitle.Text") + " / "
                + hud.getState().get("#LtBannerSubtitle.Text") + " / " + hud.getState().get("#LtBannerLevelText.Text")
                + ", icon " + hud.getState().get("#LtBannerItemIcon.ItemId") + ", glow "
                + hud.getState().get("#LtBannerGlow.Background.Color") + ", sounds " + steve.getSounds());
        // The banner's animation and removal follow elapsed wall-clock time, so the loop sleeps 50
        // ms between ticks and ends once the HUD is gone; sent starts at 1 so the first batch,
        // already printed, is skipped.
        for (int sent = 1; player.getHudManager().getCustomHud(LevelUpBannerHud.HUD_KEY) != null; ) {
            Thread.sleep(50);
            world.tick(0.05f);
            // A line is printed only when the HUD has sent a new batch, so ticks that change
            // nothing print nothing.
            if (hud.getState().getSent().size() > sent) {
                sent = hud.getState().getSent().size();
                System.out.println("  " + (System.currentTimeMillis() - start) + " ms: anchor "
                        + hud.getState().get("#LtBannerRoot.Anchor") + ", glow " + hud.getState().get("#LtBannerGlow.Background.Color"));
            }
        }
        System.out.println("HUD removed after " + (System.currentTimeMillis() - start) + " ms, "
                + hud.getState().getSent().size() + " batches sent");

        System.out.println("== Evolution: /evolve holding two Thorium stones, click the Iron sword");
        // The Evolution Stone has to be in hand when a slot is clicked, so slot 8 is made active
        // before the command.
        activeSlot(steve, 8);
        // Runs /evolve as this player, which opens the evolution page through EvolveCommand.
        server.getCommandRegistry().execute(steve, "evolve");
        InteractiveCustomUIPage<?> page = player.getPageManager().getCustomPage();
        System.out.println(page.getState().get("#EvolutionTitle.Text") + ": " + page.getState().get("#StoneInfoLabel.Text"));
        // Each of the nine hotbar slots shows its item id and a status text such as READY or the
        // item's level.
        for (int i = 0; i < 9; i++) {
            System.out.print("[" + page.getState().get("#SlotItem" + i + ".ItemId") + " " + page.getState().get("#SlotStatus" + i + ".Text") + "] ");
        }
        System.out.println();
        // Slot 0 holds the Iron sword; the click turns it into the Thorium sword, uses one stone
        // and closes the page.
        page.click("#SlotBtn0");
        // This tick lets the banner system show the evolution banner that the click queued.
        world.tick(0.05f);
        System.out.println("hotbar 0: " + hotbar.getItemStack((short) 0) + " named "
                + hotbar.getItemStack((short) 0).getMetadata().get("JaldafenOriginalName") + "; stones " + hotbar.getItemStack((short) 8));
        // The banner is read without a null check, because the tick above has put the evolution
        // banner on screen.
        System.out.println("chat: " + lastMessage(steve) + "; page open: "
                + (player.getPageManager().getCustomPage() != null) + "; banner: "
                + player.getHudManager().getCustomHud(LevelUpBannerHud.HUD_KEY).getState().get("#LtBannerTitle.Text"));

        // Shutdown also stops the banner service.
        PluginManager.shutdown(plugin);
    }

    /** The assets that the server would load from the game's asset packs. */
    public static void registerAssets() {
        // Block ids used by the ground and by tilling; each is registered with false.
        for (String id : new String[]{"Empty", "Soil_Dirt", "Soil_Grass", "Rock_Stone", "Plant_Grass_Short"}) {
            BlockType.getAssetMap().register(new BlockType(id, false));
        }
        // The two tilled soils are the only blocks registered with true.
        BlockType.getAssetMap().register(new BlockType("Soil_Dirt_Tilled", true));
        BlockType.getAssetMap().register(new BlockType("Soil_Dirt_Tilled_Wet", true));
        // Only the sword has a Thorium id here, so the axe and the hoe have no tier to evolve
        // into; the refused-evolution test relies on the axe's missing tier.
        for (String id : new String[]{"Weapon_Sword_Copper", "Weapon_Sword_Iron", "Weapon_Sword_Thorium", "Weapon_Axe_Iron",
                "Tool_Hoe_Iron", "Weapon_Shield_Iron", "Armor_Iron_Chest", "Armor_Iron_Legs", "Jaldafen_Evolution_Stone_Thorium"}) {
            Item.getAssetMap().register(new Item(id, 1));
        }
        // The sound that the banner plays; the banner test expects exactly this id in the player's
        // sound list.
        SoundEvent.getAssetMap().register(new SoundEvent("SFX_Sword_T2_Signature_Part_2"));
    }

    /** A player with a 9-slot hotbar, 4 armor slots, 3 utility slots, 100 Health and 50 Stamina. */
    public static PlayerRef addPlayer(World world, Vector3d position) {
        // Uses a new default Player; the other overload lets a test pass a Player built with its
        // own HUD manager.
        return addPlayer(world, position, new Player());
    }

    public static PlayerRef addPlayer(World world, Vector3d position, Player player) {
        // A new random UUID per call; the disconnect listener clears banner state by this UUID.
        PlayerRef playerRef = new PlayerRef(UUID.randomUUID());
        // The hotbar and utility containers start with active slot 0, the stats hold 100 Health
        // and 50 Stamina, and the transform holds the position read by the hoe's range check.
        world.addPlayer(playerRef, player, new Holder<EntityStore>()
                .add(InventoryComponent.Hotbar.getComponentType(), new InventoryComponent.Hotbar(new ItemContainer(9), 0))
                .add(InventoryComponent.Armor.getComponentType(), new InventoryComponent.Armor(new ItemContainer(4)))
                .add(InventoryComponent.Utility.getComponentType(), new InventoryComponent.Utility(new ItemContainer(3), 0))
                .add(EntityStatMap.getComponentType(), new EntityStatMap(100f, 50f))
                .add(TransformComponent.getComponentType(), new TransformComponent(position)));
        return playerRef;
    }

    public static Ref<EntityStore> mob(World world, float health) {
        // Only stats and a transform, with no Player or PlayerRef, so the banner tick query skips
        // it and hits on it stay unmitigated (20 stays 20 in the defense test).
        return world.getEntityStore().getStore().addEntity(new Holder<EntityStore>()
                .add(EntityStatMap.getComponentType(), new EntityStatMap(health, 0f))
                .add(TransformComponent.getComponentType(), new TransformComponent(new Vector3d())),
                AddReason.SPAWN);
    }

    public static ItemContainer inventory(PlayerRef player, ComponentType<EntityStore, ? extends InventoryComponent> type) {
        // Works for the three inventory types that addPlayer adds, looked up through the player's
        // entity reference.
        return player.getReference().getStore().getComponent(player.getReference(), type).getInventory();
    }

    public static void activeSlot(PlayerRef player, int slot) {
        // Sets which hotbar slot counts as the hand item, which is read by the hoe and the
        // evolution page.
        player.getReference().getStore().getComponent(player.getReference(), InventoryComponent.Hotbar.getComponentType()).setActiveSlot(slot);
    }

    /** An item with durability 100 of 100, its level and abilities in its metadata. */
    public static ItemStack item(String id, int quantity, int level, String... abilities) {
        BsonDocument meta = new BsonDocument();
        // Level 0 writes no level key; getToolLevel reads a missing key as 0, so both mean level
        // 0.
        if (level > 0) meta.put("JaldafenToolLevel", new BsonInt32(level));
        // With no abilities the array is left out, which hasAbility treats as none;
        // item("Armor_Iron_Legs", 1, 0, "fortified") holds only JaldafenAbilities ["fortified"].
        if (abilities.length > 0) {
            BsonArray array = new BsonArray();
            for (String ability : abilities) array.add(new BsonString(ability));
            meta.put("JaldafenAbilities", array);
        }
        // Durability and max durability are both 100; the reduction test builds a stack with 0 and
        // 0 itself to get a piece that counts as unbreakable.
        return new ItemStack(id, quantity, 100, 100, meta);
    }

    /** The attacker hits the target through the server's damage pipeline; returns the hit as it ended. */
    public static Damage hit(World world, Ref<EntityStore> attacker, Ref<EntityStore> target, float amount) {
        // A physical hit with an entity source, which names the attacker that thorns damage is
        // reflected onto.
        Damage damage = new Damage(new Damage.EntitySource(attacker), DamageCause.PHYSICAL, amount);
        // Each call builds a new CommandBuffer over the entity store.
        DamageSystems.executeDamage(target, new CommandBuffer<>(world.getEntityStore().getStore()), damage);
        // The same Damage object is returned, carrying the amount and flags that the systems left
        // on it.
        return damage;
    }

    /**
     * Soil from (0,0,0) to (4,0,4) for tilling at (2,0,2): grass at (2,0,1) and under a grass
     * plant at (3,0,1), stone at (1,0,2) and on top of (3,0,2), tilled soil at (1,0,3).
     */
    public static void layGround(World world) {
        // Plain dirt fills the 5 by 5 layer at y 0 first, and the lines below then overwrite
        // single cells.
        for (int x = 0; x < 5; x++) for (int z = 0; z < 5; z++) setBlock(world, x, 0, z, "Soil_Dirt");
        setBlock(world, 2, 0, 1, "Soil_Grass");
        // The plant sits on top of (3,0,1), which still gets tilled and watered, while (3,0,2)
        // under the stone stays dirt.
        setBlock(world, 3, 1, 1, "Plant_Grass_Short");
        setBlock(world, 1, 0, 2, "Rock_Stone");
        setBlock(world, 3, 1, 2, "Rock_Stone");
        // The soil already tilled at (1,0,3) stays tilled and dry after the wide till, as the
        // expected grid shows.
        setBlock(world, 1, 0, 3, "Soil_Dirt_Tilled");
    }

    /** Places a block as the server does, loading its section first when needed. */
    public static void setBlock(World world, int x, int y, int z, String id) {
        ChunkStore chunks = world.getChunkStore();
        Ref<ChunkStore> section = chunks.getChunkSectionReferenceAtBlock(x, y, z);
        // A section that is not yet loaded is loaded at the section coordinates of the block, so
        // writes work in an empty world.
        if (section == null) section = chunks.loadSection(ChunkUtil.sectionCoord(x), ChunkUtil.sectionCoord(y), ChunkUtil.sectionCoord(z));
        // The block is set by asset index and asset through BlockOperations, the path whose writes
        // the hoe system reacts to in the tests.
        BlockOperations.setBlock(chunks, section, x, y, z, BlockType.getAssetMap().getIndex(id),
                BlockType.getAssetMap().getAsset(id), 0, 0, 0);
    }

    public static String blockId(World world, int x, int y, int z) {
        // Only reads; the section must already exist, as it does for blocks placed by setBlock.
        Ref<ChunkStore> section = world.getChunkStore().getChunkSectionReferenceAtBlock(x, y, z);
        return BlockType.getAssetMap().getAsset(world.getChunkStore().getStore()
                .getComponent(section, BlockSection.getComponentType()).get(x, y, z)).getId();
    }

    /** The tilled-soil state of a block, with its ticking flag and scheduled tick. */
    public static String soilState(World world, int x, int y, int z) {
        Store<ChunkStore> chunks = world.getChunkStore().getStore();
        Ref<ChunkStore> section = world.getChunkStore().getChunkSectionReferenceAtBlock(x, y, z);
        BlockComponentSection components = chunks.getComponent(section, BlockComponentSection.getComponentType());
        BlockSection blocks = chunks.getComponent(section, BlockSection.getComponentType());
        int index = ChunkUtil.indexBlock(x, y, z);
        Ref<ChunkStore> block = components.getBlockReference(index);
        // A block with no block entity, or one without TilledSoilBlock, gives "no soil state".
        TilledSoilBlock soil = block == null ? null : chunks.getComponent(block, TilledSoilBlock.getComponentType());
        // In the hoe test a watered ring block prints fertilized true, saved true and ticking
        // true, with its watered-until time also as its scheduled tick.
        return soil == null ? "no soil state" : "fertilized " + soil.isFertilized() + ", watered until " + soil.getWateredUntil()
                + ", saved " + components.needsSaving(index)
                + ", ticking " + blocks.isTicking(x, y, z) + ", tick at " + blocks.getScheduledTick(index);
    }

    public static Message lastMessage(PlayerRef player) {
        // Null when the player has received no message, otherwise the newest one.
        return player.getMessages().isEmpty() ? null : player.getMessages().get(player.getMessages().size() - 1);
    }
}
