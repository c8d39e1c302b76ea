/*
 * Queues and animates level-up, milestone and evolution banners for each player. showLevelUp and
 * showEvolution build the text and theme, and submit stores a BannerEntry keyed by player UUID,
 * replacing any earlier one. tickPlayer, called repeatedly for each player, later shows the entry,
 * plays a sound, steps a time-based enter/hold/exit animation, and finally removes the HUD and the
 * entry. The concurrent map is the only shared state. Removals use remove(key, value) so that an
 * entry submitted meanwhile is not dropped. If creating or updating the custom HUD throws, a
 * built-in event title is shown instead.
 */
package com.jaldafen.leveltools.hud;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.protocol.SoundCategory;
import com.hypixel.hytale.protocol.packets.interface_.EventTitleStyle;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.soundevent.config.SoundEvent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.hud.HudManager;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.SoundUtil;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.EventTitleUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class LevelUpBannerService {

    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    /**
     * These are phase lengths in ms. A banner's lifetime is ENTER_MS + theme.holdMs + EXIT_MS.
     * ANIM_STEP_MS limits animation sends to at most one per 33 ms.
     */
    private static final long ENTER_MS = 260L;
    private static final long EXIT_MS = 220L;
    private static final long ANIM_STEP_MS = 33L;

    /**
     * The banner slides from −24 down to 38, holds there, then rises to −32.
     */
    private static final int START_TOP = -24;
    private static final int TARGET_TOP = 38;
    private static final int END_TOP = -32;

    /**
     * Sound events tried in order; the first one found in the SoundEvent asset
     * map is played, missing entries are skipped.
     */
    private static final String[] LEVEL_UP_SFX_CANDIDATES = {
            "SFX_Sword_T2_Signature_Part_2",
            "SFX_Skeleton_Mage_Spellbook_Charge"
    };

    /**
     * There is one entry per player UUID, and a newer submit overwrites the older one, so only the
     * latest banner is shown.
     */
    private final Map<UUID, BannerEntry> activeBanners = new ConcurrentHashMap<>();

    public void showLevelUp(
            @Nullable PlayerRef playerRef,
            @Nonnull String itemId,
            @Nonnull String toolName,
            int newLevel,
            @Nonnull String bonusSummary,
            boolean isMilestone) {
        if (playerRef == null || !playerRef.isValid() || playerRef.getUuid() == null) {
            return;
        }

        LevelUpBannerHud.BannerTheme theme = isMilestone
                ? LevelUpBannerHud.BannerTheme.MILESTONE
                : LevelUpBannerHud.BannerTheme.LEVEL_UP;
        String title = isMilestone ? "MILESTONE REACHED!" : "LEVEL UP!";
        // For example, "Pickaxe" and "+5% speed" give "Pickaxe  |  +5% speed", and level 7 gives
        // the badge "LV. 7".
        String subtitle = toolName + "  |  " + bonusSummary;
        String badge = "LV. " + newLevel;

        submit(playerRef, theme, title, subtitle, badge, itemId);
    }

    public void showEvolution(
            @Nullable PlayerRef playerRef,
            @Nonnull String newItemId,
            @Nonnull String finalName) {
        if (playerRef == null || !playerRef.isValid() || playerRef.getUuid() == null) {
            return;
        }
        submit(playerRef,
                LevelUpBannerHud.BannerTheme.EVOLUTION,
                "EVOLUTION COMPLETE!",
                finalName,
                "EVOLVED",
                newItemId);
    }

    private void submit(
            @Nonnull PlayerRef playerRef,
            @Nonnull LevelUpBannerHud.BannerTheme theme,
            @Nonnull String title,
            @Nonnull String subtitle,
            @Nonnull String badgeText,
            @Nullable String itemId) {
        UUID uuid = playerRef.getUuid();
        if (uuid == null) {
            return;
        }

        long now = System.currentTimeMillis();
        // A new entry always starts unshown, so its animation restarts from the enter phase. The
        // old entry's HUD is carried over so tickPlayer can update it in place instead of removing
        // and re-adding it.
        BannerEntry existing = activeBanners.get(uuid);
        BannerEntry entry = new BannerEntry(playerRef, theme, title, subtitle, badgeText, itemId, now);
        if (existing != null && existing.hud != null) {
            entry.reusableHud = existing.hud;
        }
        activeBanners.put(uuid, entry);
    }

    public void tickPlayer(@Nonnull Player player, @Nonnull PlayerRef ref, @Nonnull Store<EntityStore> store) {
        UUID uuid = ref.getUuid();
        if (uuid == null) {
            return;
        }

        BannerEntry entry = activeBanners.get(uuid);
        if (entry == null) {
            return;
        }
        if (!ref.isValid()) {
            // The two-argument remove deletes only if the map still holds this exact entry, so a
            // banner submitted concurrently survives.
            activeBanners.remove(uuid, entry);
            return;
        }

        HudManager hm = player.getHudManager();
        if (hm == null) {
            return;
        }

        long now = System.currentTimeMillis();

        // A pending banner waits while a custom page is open and is dropped once it has been
        // queued for more than 10 000 ms, together with an earlier banner still on screen.
        if (!entry.shown) {
            if (hasOpenCustomPage(player)) {
                if (now - entry.queuedAtMs > 10_000L) {
                    clearBanner(hm, ref);
                    activeBanners.remove(uuid, entry);
                }
                return;
            }

            // Show the banner on the custom UI HUD layer.
            try {
                // The HUD is reused only if the object registered under the key is the same one.
                // Otherwise whatever is registered is removed first, because addCustomHud would
                // otherwise meet an existing HUD under that key.
                if (entry.reusableHud != null && hm.getCustomHud(LevelUpBannerHud.HUD_KEY) == entry.reusableHud) {
                    entry.hud = entry.reusableHud;
                    entry.hud.updateContent(entry.theme, entry.title, entry.subtitle, entry.badgeText, entry.itemId);
                } else {
                    if (hm.getCustomHud(LevelUpBannerHud.HUD_KEY) != null) {
                        hm.removeCustomHud(ref, LevelUpBannerHud.HUD_KEY);
                    }
                    LevelUpBannerHud hud = new LevelUpBannerHud(
                            ref, entry.theme, entry.title, entry.subtitle, entry.badgeText, entry.itemId);
                    hm.addCustomHud(ref, hud);
                    entry.hud = hud;
                }
                entry.reusableHud = null;
                entry.shown = true;
                // shownAtMs starts the animation clock, and lastAnimMs of 0 lets the first
                // animation frame pass the throttle on the next tick.
                entry.shownAtMs = now;
                entry.lastAnimMs = 0L;
                playLevelUpSound(ref.getReference(), store);
            } catch (Throwable t) {
                // Fail-safe: keep a vanilla event title so progression feedback is never lost.
                LOGGER.at(Level.WARNING).log("[LevelTools] Custom banner failed, using vanilla title fallback: %s", t.getMessage());
                showVanillaFallback(ref, entry);
                // The entry is dropped after the fallback so the failing display is not retried on
                // every tick.
                activeBanners.remove(uuid, entry);
            }
            return;
        }

        long elapsed = now - entry.shownAtMs;
        // For example, MILESTONE ends 260 + 4200 + 220 = 4680 ms after it is shown.
        long totalDuration = ENTER_MS + entry.theme.holdMs + EXIT_MS;
        if (elapsed >= totalDuration) {
            clearBanner(hm, ref);
            activeBanners.remove(uuid, entry);
            return;
        }

        if (now - entry.lastAnimMs < ANIM_STEP_MS) {
            return;
        }
        entry.lastAnimMs = now;

        int top;
        String glowHex;

        if (elapsed < ENTER_MS) {
            float t = clamp01((float) elapsed / ENTER_MS);
            // This is a cubic ease-out. At elapsed 130, t = 0.5 and eased = 0.875, so top =
            // round(−24 + 62 × 0.875) = 30.
            float eased = 1f - (1f - t) * (1f - t) * (1f - t);
            top = Math.round(START_TOP + ((TARGET_TOP - START_TOP) * eased));
            glowHex = entry.theme.pulseHex;
        } else if (elapsed < ENTER_MS + entry.theme.holdMs) {
            // Hold phase: fixed position with subtle pulse variation.
            top = TARGET_TOP;
            long holdElapsed = elapsed - ENTER_MS;
            // The glow alternates every 420 ms of hold: 0–419 uses pulseHex, 420–839 uses
            // primaryHex, and so on.
            boolean bright = ((holdElapsed / 420L) % 2L) == 0L;
            glowHex = bright ? entry.theme.pulseHex : entry.theme.primaryHex;
        } else {
            float t = clamp01((float) (elapsed - ENTER_MS - entry.theme.holdMs) / EXIT_MS);
            // This is a cubic ease-in. At 110 ms into the exit, t = 0.5 and eased = 0.125, so top
            // = round(38 − 70 × 0.125) = 29.
            float eased = t * t * t;
            top = Math.round(TARGET_TOP + ((END_TOP - TARGET_TOP) * eased));
            glowHex = entry.theme.primaryHex;
        }

        if (entry.hud != null) {
            entry.hud.updateAnimation(top, glowHex);
        }
    }

    /**
     * This drops only the queued state and never touches the player's HUD.
     */
    public void removePlayer(@Nullable UUID playerId) {
        if (playerId == null) {
            return;
        }
        activeBanners.remove(playerId);
    }

    /**
     * All entries are discarded without removing any HUD that is on screen.
     */
    public void stop() {
        activeBanners.clear();
    }

    private static void clearBanner(HudManager hm, PlayerRef ref) {
        try {
            if (hm.getCustomHud(LevelUpBannerHud.HUD_KEY) != null) {
                hm.removeCustomHud(ref, LevelUpBannerHud.HUD_KEY);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * A failure while reading the page counts as no page, so the banner is not held back by it.
     */
    private static boolean hasOpenCustomPage(Player player) {
        try {
            return player.getPageManager().getCustomPage() != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void playLevelUpSound(@Nullable Ref<EntityStore> entityRef, @Nonnull Store<EntityStore> store) {
        if (entityRef == null || !entityRef.isValid()) {
            return;
        }
        try {
            for (String soundId : LEVEL_UP_SFX_CANDIDATES) {
                // A negative index means the sound is not in the asset map, so the next candidate
                // is tried.
                int idx = SoundEvent.getAssetMap().getIndex(soundId);
                if (idx >= 0) {
                    SoundUtil.playSoundEvent2d(entityRef, idx, SoundCategory.UI, store);
                    return;
                }
            }
        } catch (Throwable ignored) {
            // Never fail banner flow due to UI sound playback issues.
        }
    }

    private static void showVanillaFallback(PlayerRef ref, BannerEntry entry) {
        try {
            // LEVEL_UP uses the default style and the other themes use Major. The duration
            // argument is holdMs in seconds, for example 3000 → 3.0.
            EventTitleUtil.showEventTitleToPlayer(
                    ref,
                    Message.raw(entry.title).color(entry.theme.titleHex).bold(true),
                    Message.raw(entry.subtitle).color("#D9E6F7"),
                    entry.theme == LevelUpBannerHud.BannerTheme.LEVEL_UP
                            ? EventTitleStyle.Default
                            : EventTitleStyle.Major,
                    null,
                    entry.theme.holdMs / 1000f,
                    0.30f,
                    0.45f);
        } catch (Throwable ignored) {
        }
    }

    private static float clamp01(float v) {
        // This keeps t within [0, 1] so the cubic easing cannot overshoot the start or end
        // offsets.
        if (v < 0f) {
            return 0f;
        }
        return Math.min(1f, v);
    }

    /**
     * The content fields are fixed at submit. The state fields are written by tickPlayer, except
     * reusableHud, which submit sets before the entry is put into the map.
     */
    private static final class BannerEntry {
        final PlayerRef playerRef;
        final LevelUpBannerHud.BannerTheme theme;
        final String title;
        final String subtitle;
        final String badgeText;
        @Nullable
        final String itemId;
        final long queuedAtMs;

        boolean shown = false;
        long shownAtMs = 0L;
        long lastAnimMs = 0L;
        LevelUpBannerHud hud;
        LevelUpBannerHud reusableHud;

        BannerEntry(
                PlayerRef playerRef,
                LevelUpBannerHud.BannerTheme theme,
                String title,
                String subtitle,
                String badgeText,
                @Nullable String itemId,
                long queuedAtMs) {
            this.playerRef = playerRef;
            this.theme = theme;
            this.title = title;
            this.subtitle = subtitle;
            this.badgeText = badgeText;
            this.itemId = itemId;
            this.queuedAtMs = queuedAtMs;
        }
    }

}
