/*
 * The plug-in's main class, named in manifest.json. The constructor binds the config file;
 * setup loads it, creates the banner service and registers the defense system, the hoe system,
 * the per-player banner tick, the evolve command and the disconnect listener; shutdown stops the
 * banner service. getConfig and getBannerService give the other classes what setup made.
 */
package com.jaldafen.leveltools;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityTickingSystem;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.command.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.command.CommandContext;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.PlayerDisconnectEvent;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.Config;
import com.jaldafen.leveltools.hud.LevelUpBannerService;
import com.jaldafen.leveltools.page.EvolutionPage;

import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Keeps the loaded instance in a static field, so systems, the page and the example reach the
 * config and the banner service without holding a reference.
 */
public class LevelToolsPlugin extends JavaPlugin {

    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    /**
     * Set in setup and never cleared; getConfig dereferences it, so it must not be called before
     * setup.
     */
    private static LevelToolsPlugin instance;

    /**
     * Bound in the constructor, before setup reads it; when config.json is missing or leaves keys
     * out, those values keep LevelToolsConfig's defaults.
     */
    private final Config<LevelToolsConfig> config;
    private LevelUpBannerService bannerService;

    public LevelToolsPlugin(@Nonnull JavaPluginInit init) {
        super(init);
        this.config = withConfig(LevelToolsConfig.CODEC);
    }

    @Override
    protected void setup() {
        // Set first, so anything that setup creates can already reach getConfig.
        instance = this;
        LOGGER.at(Level.INFO).log("[LevelTools] Config loaded, defense cap %.1f%%",
                config.get().getMaxTotalDamageReductionPercent());
        // Created before the tick system and the disconnect listener, which both hold this
        // service.
        bannerService = new LevelUpBannerService();

        getEntityStoreRegistry().registerSystem(new LevelToolsDefenseSystem());
        getChunkStoreRegistry().registerSystem(new LevelToolsHoeSystem());
        getEntityStoreRegistry().registerSystem(new BannerTickSystem(bannerService));
        getCommandRegistry().registerCommand(new EvolveCommand());
        // Drops the leaving player's banner state by UUID, so nothing queued for them stays in the
        // service.
        getEventRegistry().registerGlobal(PlayerDisconnectEvent.class,
                event -> bannerService.removePlayer(event.getPlayerRef().getUuid()));
    }

    @Override
    protected void shutdown() {
        // Null when setup never ran.
        if (bannerService != null) bannerService.stop();
    }

    @Nonnull
    public static LevelToolsConfig getConfig() {
        // Throws NullPointerException while no instance exists, since instance is dereferenced
        // without a check.
        return instance.config.get();
    }

    @Nullable
    public static LevelUpBannerService getBannerService() {
        // Gives null instead of failing when setup has not run.
        return instance != null ? instance.bannerService : null;
    }

    /**
     * Runs the banner service for every player on each world tick.
     */
    private static final class BannerTickSystem extends EntityTickingSystem<EntityStore> {
        private final LevelUpBannerService service;
        /**
         * Matches only entities that have both a Player and a PlayerRef component, so mobs are
         * never ticked here.
         */
        private final Query<EntityStore> query =
                Query.and(EntityModule.get().getPlayerComponentType(), PlayerRef.getComponentType());

        BannerTickSystem(LevelUpBannerService service) {
            this.service = service;
        }

        @Nonnull
        @Override
        public Query<EntityStore> getQuery() {
            return query;
        }

        @Override
        public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                         @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
            Player player = archetypeChunk.getComponent(index, EntityModule.get().getPlayerComponentType());
            PlayerRef playerRef = archetypeChunk.getComponent(index, PlayerRef.getComponentType());
            // Called once per matching player on each tick; the service decides from its own state
            // whether to show, animate or remove the banner.
            service.tickPlayer(player, playerRef, store);
        }
    }

    /**
     * /evolve opens the evolution page for the player who runs it.
     */
    private static final class EvolveCommand extends AbstractPlayerCommand {
        EvolveCommand() {
            super("evolve", "Evolve a hotbar item one tier with the Evolution Stone in your hand");
        }

        @Override
        protected void execute(@Nonnull CommandContext context, @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world) {
            Player player = store.getComponent(ref, EntityModule.get().getPlayerComponentType());
            // A sender entity without a Player component opens nothing.
            if (player == null) return;
            // The page is built for this player and reads this player's hotbar.
            player.getPageManager().openCustomPage(ref, store, new EvolutionPage(playerRef));
        }
    }
}
