/*
 * Runs every job of the plug-in against a new server, world and player for each test, with the
 * plug-in loaded through the manager from a temporary data folder. start builds the server, loads
 * the plug-in, registers assets, makes a world at DAWN and adds the player at (2.5,1,2.5); stop
 * shuts the plug-in down after each test. The cases use the example's static helpers to equip
 * items, hit, till, queue banners and click the evolution page, then read back stats, block ids,
 * soil state, HUD fields and messages. The banner tests sleep in real time, because the banner's
 * timing follows the wall clock.
 */
package com.jaldafen.leveltools;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.entity.entities.player.hud.HudManager;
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
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.jaldafen.leveltools.example.LevelToolsExample.*;
import static org.junit.jupiter.api.Assertions.*;

/** Every job through the plug-in as the server loads it from manifest.json. */
class LevelToolsPluginTest {

    /**
     * A new empty folder for each test, so config.json exists only when a test writes it and every
     * other test runs on the defaults.
     */
    @TempDir
    Path dataFolder;
    HytaleServer server;
    JavaPlugin plugin;
    World world;
    PlayerRef steve;

    @BeforeEach
    void start() throws Exception {
        server = new HytaleServer();
        plugin = PluginManager.load(server, dataFolder);
        registerAssets();
        world = new World(server, DAWN);
        steve = addPlayer(world, new Vector3d(2.5, 1, 2.5));
    }

    @AfterEach
    void stop() {
        // Shutting down also stops the banner service that the test used.
        PluginManager.shutdown(plugin);
    }

    private float stat(Ref<EntityStore> ref, int stat) {
        // Index 0 is Health and 1 is Stamina, as addPlayer and mob fill them.
        return ref.getStore().getComponent(ref, EntityStatMap.getComponentType()).get(stat);
    }

    private ItemContainer hotbar() {
        return inventory(steve, InventoryComponent.Hotbar.getComponentType());
    }

    private Player player() {
        return world.getEntityStore().getStore().getComponent(steve.getReference(), EntityModule.get().getPlayerComponentType());
    }

    // Defense

    @Test
    void hitIsMitigatedRecordedReflectedAndHealed() {
        ItemContainer armor = inventory(steve, InventoryComponent.Armor.getComponentType());
        armor.setItemStackForSlot((short) 0, item("Armor_Iron_Chest", 1, 3, "thorns", "vitality"));
        armor.setItemStackForSlot((short) 1, item("Armor_Iron_Legs", 1, 0, "fortified"));
        inventory(steve, InventoryComponent.Utility.getComponentType())
                .setItemStackForSlot((short) 0, item("Weapon_Shield_Iron", 1, 0, "stamina_guard"));
        Ref<EntityStore> mob = mob(world, 40f);

        Damage hit = hit(world, mob, steve.getReference(), 20f);

        // Chest level 3 at 2% per level gives 6%, plus 5% fortified from the legs gives 11%, and
        // 20 × 0.89 = 17.8; the shield, at level 0, adds nothing.
        assertEquals(17.8f, hit.getAmount(), 1e-4);       // 3 x 2 % + fortified 5 %
        assertEquals(100f + 2f - 17.8f, stat(steve.getReference(), 0), 1e-4);  // vitality heals 10 % of 20
        // stamina_guard adds a flat 5 to the starting 50.
        assertEquals(55f, stat(steve.getReference(), 1), 1e-4);
        assertEquals(37f, stat(mob, 0), 1e-4);            // thorns reflect 15 % of 20
        for (short s = 0; s < 2; s++) {
            // Both worn pieces carry the value 2 as an int32 under JaldafenDamageMitigated.
            assertEquals(2, armor.getItemStack(s).getMetadata().getInt32("JaldafenDamageMitigated").getValue());
        }
    }

    @Test
    void reductionSkipsUnbreakablePiecesAndStopsAtTheCap() {
        ItemContainer armor = inventory(steve, InventoryComponent.Armor.getComponentType());
        // Level 5 at 2% gives 10%, so 20 becomes 18.
        armor.setItemStackForSlot((short) 0, item("Armor_Iron_Chest", 1, 5));
        // The legs carry level 10 but durability and max durability 0; the 18 shows they add
        // nothing, since their extra 20% would lower the hit to 14.
        armor.setItemStackForSlot((short) 1, new ItemStack("Armor_Iron_Legs", 1, 0, 0, item("x", 1, 10).getMetadata()));
        Ref<EntityStore> mob = mob(world, 40f);
        assertEquals(18f, hit(world, mob, steve.getReference(), 20f).getAmount(), 1e-4);

        // Level 40 would give 80%, but the default cap of 50% holds the hit at 10.
        armor.setItemStackForSlot((short) 0, item("Armor_Iron_Chest", 1, 40));
        assertEquals(10f, hit(world, mob, steve.getReference(), 20f).getAmount(), 1e-4);
    }

    @Test
    void capComesFromTheConfigFile() throws Exception {
        // The plug-in is shut down and start runs again, so a new instance reads the file written
        // below.
        PluginManager.shutdown(plugin);
        // Only the cap key is given; every other value keeps its default.
        Files.writeString(dataFolder.resolve("config.json"), "{\"MaxTotalDamageReductionPercent\": 20}");
        start();
        inventory(steve, InventoryComponent.Armor.getComponentType()).setItemStackForSlot((short) 0, item("Armor_Iron_Chest", 1, 40));
        // Level 40 again, now capped at 20%: 20 × 0.8 = 16.
        assertEquals(16f, hit(world, mob(world, 40f), steve.getReference(), 20f).getAmount(), 1e-4);
    }

    @Test
    void reflectDoesNotBounceBackFromAnAttackerWithThorns() {
        PlayerRef alex = addPlayer(world, new Vector3d());
        inventory(steve, InventoryComponent.Armor.getComponentType()).setItemStackForSlot((short) 0, item("Armor_Iron_Chest", 1, 0, "thorns"));
        inventory(alex, InventoryComponent.Armor.getComponentType()).setItemStackForSlot((short) 0, item("Armor_Iron_Chest", 1, 0, "thorns"));

        // Level 0 chests give no reduction, so steve loses the full 40, and his thorns reflect
        // 15%, that is 6, onto alex (100 to 94); a reflection sent back by alex's thorns would
        // leave steve below 60.
        hit(world, alex.getReference(), steve.getReference(), 40f);

        assertEquals(60f, stat(steve.getReference(), 0), 1e-4);
        assertEquals(94f, stat(alex.getReference(), 0), 1e-4);
    }

    @Test
    void cancelledZeroAndNonPlayerHitsAreLeftAlone() {
        inventory(steve, InventoryComponent.Armor.getComponentType()).setItemStackForSlot((short) 0, item("Armor_Iron_Chest", 5, 5, "thorns", "vitality"));
        Ref<EntityStore> mob = mob(world, 40f);
        for (float amount : new float[]{20f, 0f}) {
            // First a cancelled hit of 20, then an uncancelled hit of 0; neither is reduced,
            // reflected or healed.
            Damage damage = new Damage(new Damage.EntitySource(mob), DamageCause.PHYSICAL, amount);
            damage.setCancelled(amount > 0);
            DamageSystems.executeDamage(steve.getReference(), new CommandBuffer<>(world.getEntityStore().getStore()), damage);
            assertEquals(amount, damage.getAmount());
        }
        assertEquals(40f, stat(mob, 0));
        assertEquals(100f, stat(steve.getReference(), 0));

        // The mob has no armor and no Player component, so a hit on it passes through unchanged.
        assertEquals(20f, hit(world, steve.getReference(), mob, 20f).getAmount());
    }

    // Hoe

    @Test
    void tillingWithWideTillAndFertileTouchTillsAndWatersTheRing() {
        layGround(world);
        // Slot 0 is the active slot that addPlayer sets, so the hoe is in hand without calling
        // activeSlot.
        hotbar().setItemStackForSlot((short) 0, item("Tool_Hoe_Iron", 1, 0, "wide_till", "fertile_touch"));

        // Writing the tilled block at the centre is the tilling that the hoe system reacts to.
        setBlock(world, 2, 0, 2, "Soil_Dirt_Tilled");

        // Rows are z 1 to 3 and columns x 1 to 3: grass and the soil under the plant are tilled
        // and watered, stone and the dirt under stone stay, and soil that was already tilled is
        // left dry.
        String[][] expected = {
                {"Soil_Dirt_Tilled_Wet", "Soil_Dirt_Tilled_Wet", "Soil_Dirt_Tilled_Wet"},
                {"Rock_Stone", "Soil_Dirt_Tilled_Wet", "Soil_Dirt"},
                {"Soil_Dirt_Tilled", "Soil_Dirt_Tilled_Wet", "Soil_Dirt_Tilled_Wet"}};
        for (int z = 1; z <= 3; z++) for (int x = 1; x <= 3; x++) {
            assertEquals(expected[z - 1][x - 1], blockId(world, x, 0, z), "(" + x + ",0," + z + ")");
        }
        // Fertilized and watered until half an hour after DAWN, with the block's tick scheduled at
        // that same time and the block marked for saving.
        String watered = "fertilized true, watered until 2026-01-01T06:30:00Z, saved true, ticking true, tick at 2026-01-01T06:30:00Z";
        assertEquals(watered, soilState(world, 2, 0, 2));
        assertEquals(watered, soilState(world, 3, 0, 3));
        assertEquals("Soil_Dirt", blockId(world, 4, 0, 2));   // the ring's own writes do not till further
    }

    @Test
    void tillingOutOfRangeOrWithoutAbilitiesChangesNothing() {
        layGround(world);
        hotbar().setItemStackForSlot((short) 0, item("Tool_Hoe_Iron", 1, 0, "wide_till"));
        // The position object of the player's transform; setting it moves the player for the range
        // check without adding the player again.
        Vector3d position = world.getEntityStore().getStore()
                .getComponent(steve.getReference(), TransformComponent.getComponentType()).getPosition();
        position.set(2.5, 1, 10.5);   // 8 blocks away
        setBlock(world, 2, 0, 2, "Soil_Dirt_Tilled");
        // At 8 blocks the ring is left as it was.
        assertEquals("Soil_Dirt", blockId(world, 3, 0, 3));

        // A hoe with a level but no abilities, at 7 blocks, changes nothing either.
        hotbar().setItemStackForSlot((short) 0, item("Tool_Hoe_Iron", 1, 3));
        position.set(2.5, 1, 9.5);    // 7 blocks away
        // The centre goes back to dirt before each new tilling write.
        setBlock(world, 2, 0, 2, "Soil_Dirt");
        setBlock(world, 2, 0, 2, "Soil_Dirt_Tilled");
        assertEquals("Soil_Dirt", blockId(world, 3, 0, 3));

        hotbar().setItemStackForSlot((short) 0, item("Tool_Hoe_Iron", 1, 0, "wide_till"));
        setBlock(world, 2, 0, 2, "Soil_Dirt");
        setBlock(world, 2, 0, 2, "Soil_Dirt_Tilled");
        // wide_till without fertile_touch, at 7 blocks, tills the ring but does not water or
        // fertilize it, so its soil state stays at the unset values.
        assertEquals("Soil_Dirt_Tilled", blockId(world, 3, 0, 3));
        assertEquals("fertilized false, watered until null, saved false, ticking false, tick at null", soilState(world, 3, 0, 3));
    }

    // Banner

    private CustomUIHud banner() {
        // Looks the banner HUD up by its literal key; null when no banner is shown.
        return player().getHudManager().getCustomHud("LevelToolsBanner");
    }

    @Test
    void levelUpBannerShowsAnimatesAndGoesAway() throws Exception {
        // The subtitle uses the given name "Pickaxe" while the icon uses the item id, so the two
        // need not match.
        LevelToolsPlugin.getBannerService().showLevelUp(steve, "Tool_Hoe_Iron", "Pickaxe", 7, "+5% speed", false);
        long start = System.currentTimeMillis();
        world.tick(0.05f);

        CustomUIHud hud = banner();
        assertEquals("LEVEL UP!", hud.getState().get("#LtBannerTitle.Text"));
        assertEquals("Pickaxe  |  +5% speed", hud.getState().get("#LtBannerSubtitle.Text"));
        assertEquals("LV. 7", hud.getState().get("#LtBannerLevelText.Text"));
        assertEquals("#FFE28A", hud.getState().get("#LtBannerTitle.Style.TextColor"));
        assertEquals("#F2C14E", hud.getState().get("#LtBannerWings.Background.Color"));
        assertEquals("Tool_Hoe_Iron", hud.getState().get("#LtBannerItemIcon.ItemId"));
        assertEquals("[SFX_Sword_T2_Signature_Part_2]", steve.getSounds().toString());

        // Ticks every 20 ms until the HUD is removed or 5 s pass.
        while (banner() != null && System.currentTimeMillis() - start < 5000) {
            Thread.sleep(20);
            world.tick(0.02f);
        }
        assertNull(banner());
        // The banner stays on screen for at least 3480 ms, the sum written in the check.
        assertTrue(System.currentTimeMillis() - start >= 260 + 3000 + 220);
        // More than 8 sent batches show that fields changed from frame to frame.
        assertTrue(hud.getState().getSent().size() > 8, "animation frames were sent");
    }

    @Test
    void newerBannerReusesTheShownHud() {
        LevelToolsPlugin.getBannerService().showLevelUp(steve, "Tool_Hoe_Iron", "Hoe", 2, "+1% speed", false);
        world.tick(0.05f);
        CustomUIHud first = banner();
        // A second banner while the first is still shown.
        LevelToolsPlugin.getBannerService().showEvolution(steve, "Weapon_Sword_Thorium", "Thorium Sword +1");
        world.tick(0.05f);

        // The same HUD object stays on screen with its fields rewritten to the evolution banner
        // and its colour.
        assertSame(first, banner());
        assertEquals("EVOLUTION COMPLETE!", first.getState().get("#LtBannerTitle.Text"));
        assertEquals("#4CE0D2", first.getState().get("#LtBannerWings.Background.Color"));
    }

    @Test
    void bannerWaitsWhileAPageIsOpenAndIsDroppedAfterTenSecondsWithTheOneOnScreen() throws Exception {
        LevelToolsPlugin.getBannerService().showLevelUp(steve, "Tool_Hoe_Iron", "Hoe", 2, "+1% speed", false);
        world.tick(0.05f);
        CustomUIHud first = banner();
        // Opening the page makes the next banner wait.
        server.getCommandRegistry().execute(steve, "evolve");
        LevelToolsPlugin.getBannerService().showLevelUp(steve, "Tool_Hoe_Iron", "Hoe", 3, "+1% speed", false);
        world.tick(0.05f);
        // With the page open the shown banner is not updated to level 3.
        assertEquals("LV. 2", first.getState().get("#LtBannerLevelText.Text"));

        // Waits just past ten seconds in real time.
        Thread.sleep(10_100);
        world.tick(0.05f);
        assertNull(banner(), "the earlier banner is not left frozen on screen");
        player().getPageManager().closeCustomPage(player().getPageManager().getCustomPage());
        world.tick(0.05f);
        // After the page closes, the waiting level 3 banner is gone as well and never appears.
        assertNull(banner());
    }

    @Test
    void failingHudFallsBackToAnEventTitle() {
        // A HUD manager that throws on every custom HUD add.
        PlayerRef alex = addPlayer(world, new Vector3d(), new Player(new HudManager() {
            @Override
            public void addCustomHud(PlayerRef playerRef, CustomUIHud hud) {
                throw new IllegalStateException("client has no custom HUD layer");
            }
        }));
        // true selects the milestone title.
        LevelToolsPlugin.getBannerService().showLevelUp(alex, "Tool_Hoe_Iron", "Hoe", 10, "+5% speed", true);
        world.tick(0.05f);
        // Two ticks still give exactly one event title, so the fallback is not repeated.
        world.tick(0.05f);

        assertEquals(1, alex.getEventTitles().size());
        // The event title joins the banner's title and subtitle with a newline.
        assertEquals("MILESTONE REACHED!\nHoe  |  +5% speed", alex.getEventTitles().get(0).getText());
    }

    // Evolution page

    @Test
    void evolveCommandOpensThePageAndAClickEvolvesTheItem() {
        hotbar().setItemStackForSlot((short) 0, item("Weapon_Sword_Iron", 1, 0));
        hotbar().setItemStackForSlot((short) 1, item("Tool_Hoe_Iron", 1, 4));
        hotbar().setItemStackForSlot((short) 8, item("Jaldafen_Evolution_Stone_Thorium", 2, 0));
        // The stones must be in hand for the page to evolve anything.
        activeSlot(steve, 8);

        server.getCommandRegistry().execute(steve, "evolve");
        InteractiveCustomUIPage<?> page = player().getPageManager().getCustomPage();
        assertEquals("THORIUM EVOLUTION STONE", page.getState().get("#EvolutionTitle.Text"));
        assertEquals("READY", page.getState().get("#SlotStatus0.Text"));
        // The hoe shows its level where the sword shows READY.
        assertEquals("Lv.4", page.getState().get("#SlotStatus1.Text"));
        assertEquals("3", page.getState().get("#SlotStatus2.Text"));

        page.click("#SlotBtn0");
        // The tick lets the evolution banner appear.
        world.tick(0.05f);

        ItemStack sword = hotbar().getItemStack((short) 0);
        assertEquals("Weapon_Sword_Thorium", sword.getItemId());
        assertEquals("Thorium Sword +1", sword.getMetadata().getString("JaldafenOriginalName").getValue());
        // One of the two stones was used.
        assertEquals(1, hotbar().getItemStack((short) 8).getQuantity());
        assertEquals("[EVOLVED] Your item evolved into Thorium Sword +1!", lastMessage(steve).getText());
        assertNull(player().getPageManager().getCustomPage());
        assertEquals("EVOLUTION COMPLETE!", banner().getState().get("#LtBannerTitle.Text"));

        server.getCommandRegistry().execute(steve, "evolve");
        // The close button closes the page without evolving.
        player().getPageManager().getCustomPage().click("#CloseButton");
        assertNull(player().getPageManager().getCustomPage());
    }

    @Test
    void refusedEvolutionsChangeNothing() {
        ItemStack copper = item("Weapon_Sword_Copper", 1, 0);
        ItemStack axe = item("Weapon_Axe_Iron", 1, 0);
        ItemStack stone = item("Jaldafen_Evolution_Stone_Thorium", 1, 0);
        hotbar().setItemStackForSlot((short) 0, copper);
        hotbar().setItemStackForSlot((short) 1, axe);
        hotbar().setItemStackForSlot((short) 8, stone);
        server.getCommandRegistry().execute(steve, "evolve");
        InteractiveCustomUIPage<?> page = player().getPageManager().getCustomPage();

        // Each case sets the active slot, clicks a slot button and expects this red message.
        String[][] cases = {   // active slot, clicked slot, message
                {"0", "#SlotBtn1", "You must be holding an Evolution Stone to evolve a tool."},
                {"8", "#SlotBtn2", "That slot is empty."},
                {"8", "#SlotBtn0", "The Thorium Evolution Stone only works with Iron gear."},
                {"8", "#SlotBtn1", "This item cannot evolve further (no Thorium tier exists)."}};
        for (String[] c : cases) {
            activeSlot(steve, Integer.parseInt(c[0]));
            page.click(c[1]);
            assertEquals(c[2], lastMessage(steve).getText());
            assertEquals("#FF5555", lastMessage(steve).getColor());
        }
        // The very same stack objects remain, so refused clicks replace nothing.
        assertSame(copper, hotbar().getItemStack((short) 0));
        assertSame(axe, hotbar().getItemStack((short) 1));
        assertSame(stone, hotbar().getItemStack((short) 8));
        // Refusals leave the page open.
        assertSame(page, player().getPageManager().getCustomPage());
    }

    @Test
    void evolvingANumberedItemCountsOnAndTheLastStoneEmptiesTheSlot() {
        // An evolved name that already ends in a number counts on from it.
        BsonDocument meta = new BsonDocument("JaldafenOriginalName", new BsonString("Iron Sword +2"));
        hotbar().setItemStackForSlot((short) 0, new ItemStack("Weapon_Sword_Iron", 1, 40, 100, meta));
        hotbar().setItemStackForSlot((short) 8, item("Jaldafen_Evolution_Stone_Thorium", 1, 0));
        activeSlot(steve, 8);
        server.getCommandRegistry().execute(steve, "evolve");
        player().getPageManager().getCustomPage().click("#SlotBtn0");

        ItemStack sword = hotbar().getItemStack((short) 0);
        assertEquals("Thorium Sword +3", sword.getMetadata().getString("JaldafenOriginalName").getValue());
        // The durability of 40 carries over to the evolved item.
        assertEquals(40, sword.getDurability());
        // Using the last stone leaves slot 8 empty (null).
        assertNull(hotbar().getItemStack((short) 8));
    }
}
