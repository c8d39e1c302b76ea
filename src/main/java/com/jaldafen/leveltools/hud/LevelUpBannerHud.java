/*
 * Drives one player's custom banner HUD. The constructor stores the theme and text, and build
 * appends the layout, writes the content and places the root anchor. Later calls push partial
 * updates into that layout: updateContent rewrites all text, colors and the icon, and
 * updateAnimation sends only the anchor or glow color that changed. lastTop and lastGlowHex cache
 * the last values written by any of these paths, so repeated identical animation frames send
 * nothing.
 */
package com.jaldafen.leveltools.hud;

import com.hypixel.hytale.server.core.entity.entities.player.hud.CustomUIHud;
import com.hypixel.hytale.server.core.ui.Anchor;
import com.hypixel.hytale.server.core.ui.Value;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class LevelUpBannerHud extends CustomUIHud {

    /**
     * The service uses this same key to look up, replace and remove the HUD, so a player has at
     * most one banner registered under it.
     */
    public static final String HUD_KEY = "LevelToolsBanner";
    private static final String UI_PATH = "LevelTools/JaldafenLevelUpBanner.ui";

    /**
     * applyTop builds a new Anchor each time, so every anchor write carries this full size along
     * with the top offset.
     */
    private static final int BANNER_WIDTH = 560;
    private static final int BANNER_HEIGHT = 204;

    /**
     * holdMs is the middle phase of the service's enter/hold/exit timeline, so a LEVEL_UP banner
     * lives 260 + 3000 + 220 = 3480 ms in total.
     */
    public enum BannerTheme {
        LEVEL_UP("#FFD866", "#F2C14E", "#FFF0A8", "#FFE28A", 3000L),
        MILESTONE("#D982FF", "#FFD866", "#F5C4FF", "#FFD866", 4200L),
        EVOLUTION("#55FFAA", "#4CE0D2", "#B5FFE0", "#6EFFBE", 4000L);

        public final String primaryHex;
        public final String wingHex;
        public final String pulseHex;
        public final String titleHex;
        public final long holdMs;

        BannerTheme(String primaryHex, String wingHex, String pulseHex, String titleHex, long holdMs) {
            this.primaryHex = primaryHex;
            this.wingHex = wingHex;
            this.pulseHex = pulseHex;
            this.titleHex = titleHex;
            this.holdMs = holdMs;
        }
    }

    private BannerTheme theme;
    private String title;
    private String subtitle;
    private String badgeText;
    @Nullable
    private String itemId;

    /**
     * No top offset the service computes (−32 to 38) equals this sentinel, so the first comparison
     * always counts as a change.
     */
    private int lastTop = Integer.MIN_VALUE;
    /**
     * applyContent overwrites this with the theme's primary color before any animation frame can
     * compare against it.
     */
    private String lastGlowHex = "";

    public LevelUpBannerHud(
            @Nonnull PlayerRef playerRef,
            @Nonnull BannerTheme theme,
            @Nonnull String title,
            @Nonnull String subtitle,
            @Nonnull String badgeText,
            @Nullable String itemId) {
        super(playerRef, HUD_KEY);
        this.theme = theme;
        this.title = title;
        this.subtitle = subtitle;
        this.badgeText = badgeText;
        this.itemId = itemId;
    }

    @Override
    protected void build(@Nonnull UICommandBuilder ui) {
        ui.append(UI_PATH);
        applyContent(ui);
        // applyTop also sets lastTop to −20, so a later animation frame resends the anchor only
        // when its computed top differs from −20.
        applyTop(ui, -20);
    }

    public void updateContent(
            @Nonnull BannerTheme newTheme,
            @Nonnull String newTitle,
            @Nonnull String newSubtitle,
            @Nonnull String newBadgeText,
            @Nullable String newItemId) {
        this.theme = newTheme;
        this.title = newTitle;
        this.subtitle = newSubtitle;
        this.badgeText = newBadgeText;
        this.itemId = newItemId;

        // The builder has no append, so the layout built earlier stays and only these values
        // change. lastTop is left untouched, so the banner keeps its position until the next
        // animation frame.
        UICommandBuilder ui = new UICommandBuilder();
        applyContent(ui);
        update(false, ui);
    }

    public void updateAnimation(int topOffset, @Nonnull String glowHex) {
        // During the hold phase top stays 38 and the glow flips only every 420 ms, so most frames
        // in that phase return here without sending anything.
        boolean topChanged = topOffset != lastTop;
        boolean glowChanged = !Objects.equals(glowHex, lastGlowHex);
        if (!topChanged && !glowChanged) {
            return;
        }

        UICommandBuilder ui = new UICommandBuilder();
        if (topChanged) {
            applyTop(ui, topOffset);
        }
        if (glowChanged) {
            ui.set("#LtBannerGlow.Background.Color", glowHex);
            // The cache is updated only when the value is actually sent, so it always matches what
            // was last pushed.
            this.lastGlowHex = glowHex;
        }
        update(false, ui);
    }

    private void applyContent(UICommandBuilder ui) {
        ui.set("#LtBannerGlow.Background.Color", theme.primaryHex);
        // This writes the glow color, so the cache is reset to match and the next pulse frame is
        // compared against what the client now shows.
        this.lastGlowHex = theme.primaryHex;
        ui.set("#LtBannerWings.Background.Color", theme.wingHex);
        ui.set("#LtBannerCrestRim.Background.Color", theme.primaryHex);

        ui.set("#LtBannerTitle.Text", title);
        ui.set("#LtBannerTitle.Style.TextColor", theme.titleHex);
        ui.set("#LtBannerSubtitle.Text", subtitle);
        ui.set("#LtBannerLevelText.Text", badgeText);
        ui.set("#LtBannerLevelText.Style.TextColor", theme.titleHex);

        // A null or empty id hides the icon. Setting Visible false explicitly matters when a
        // reused HUD showed an icon for an earlier banner.
        if (itemId != null && !itemId.isEmpty()) {
            ui.set("#LtBannerItemIcon.ItemId", itemId);
            ui.set("#LtBannerItemIcon.Visible", true);
        } else {
            ui.set("#LtBannerItemIcon.Visible", false);
        }
    }

    private void applyTop(UICommandBuilder ui, int topOffset) {
        Anchor anchor = new Anchor();
        anchor.setTop(Value.of(topOffset));
        anchor.setWidth(Value.of(BANNER_WIDTH));
        anchor.setHeight(Value.of(BANNER_HEIGHT));
        ui.setObject("#LtBannerRoot.Anchor", anchor);
        // Every anchor write goes through here, which keeps lastTop consistent for
        // updateAnimation.
        this.lastTop = topOffset;
    }
}
