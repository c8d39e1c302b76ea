/*
 * Reduces the damage that players take and applies defensive side effects, running in the damage
 * filter group after the vanilla armor reduction. For each hit, handle sums percentages from the
 * levels and abilities of every armor piece and of any equipped shield, then caps that total and
 * lowers the damage amount. It also records the mitigated amount on the armor, reflects part of
 * the hit to the attacker, and heals or refunds stamina. findEquippedShield and
 * recordMitigatedOnArmor are helpers called only from handle, and a per-thread flag keeps the
 * reflect damage from re-entering handle.
 */
package com.jaldafen.leveltools;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.Order;
import com.hypixel.hytale.component.dependency.SystemDependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageEventSystem;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSystems;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Set;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bson.BsonDocument;
import org.bson.BsonInt32;

/**
 * Intercepta eventos de daño recibidos por jugadores y aplica mitigación
 * proporcional al tier del armor equipado + abilities de armor/shield.
 *
 * Corremos AFTER ArmorDamageReduction (vanilla) y reducimos el Damage amount.
 *
 * Implementación: un solo DamageEventSystem combinado para armor + shield. El
 * daño se mitiga una vez mediante el cap de % configurable.
 *
 * Efectos especiales (abilities):
 *   - Thorns: reflecta X% del daño recibido al agresor como PHYSICAL.
 *   - Vitality: después del hit, cura X% del daño recibido.
 *   - Stamina Guard: reembolsa stamina al recibir daño al ser atacado con shield.
 *
 * Reflects usan un ThreadLocal para evitar loop infinito.
 */
public class LevelToolsDefenseSystem extends DamageEventSystem {

    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
    /**
     * Per-thread guard that is true only while handle is sending reflect damage. If that call runs
     * this system again on the same thread, handle returns at once, so two players with thorns
     * cannot bounce damage back and forth forever.
     */
    private static final ThreadLocal<Boolean> IS_REFLECTING = ThreadLocal.withInitial(() -> false);

    private final ComponentType<EntityStore, Player> playerType =
            EntityModule.get().getPlayerComponentType();
    /**
     * Only entities that carry a Player component reach handle, so mobs and other entities are
     * never mitigated here.
     */
    private final Query<EntityStore> query = Query.and(playerType);

    // Después de vanilla ArmorDamageReduction: mitigamos sobre el daño que vanilla ya redujo.
    private final Set<Dependency<EntityStore>> dependencies = Set.of(
            new SystemDependency(Order.AFTER, DamageSystems.ArmorDamageReduction.class));

    @Nullable
    @Override
    public SystemGroup<EntityStore> getGroup() {
        // Running in the filter group lets this system change or drop the amount before the damage
        // is applied.
        return DamageModule.get().getFilterDamageGroup();
    }

    @Nonnull
    @Override
    public Set<Dependency<EntityStore>> getDependencies() {
        return dependencies;
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return query;
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                       @Nonnull Store<EntityStore> store,
                       @Nonnull CommandBuffer<EntityStore> commandBuffer,
                       @Nonnull Damage damage) {
        // A hit that is already cancelled or that has a zero or negative amount is left unchanged,
        // so none of the abilities trigger on it.
        if (damage.isCancelled()) return;
        if (IS_REFLECTING.get()) return;

        float originalDamage = damage.getAmount();
        if (originalDamage <= 0) return;

        Ref<EntityStore> victimRef = archetypeChunk.getReferenceTo(index);
        Player victim = archetypeChunk.getComponent(index, playerType);
        if (victim == null) return;

        LevelToolsConfig config = LevelToolsPlugin.getConfig();

        // Acumulamos porcentaje total de reducción (armor + shield)
        double totalReductionPct = 0.0;
        // Reflect and heal percentages add up across pieces and are capped only later, at the
        // point of use; staminaRefund is a flat amount, not a percentage.
        double reflectPct = 0.0;
        double vitalityHealPct = 0.0;
        double staminaRefund = 0.0;

        // Armor: leer todos los slots y agregar bonus
        InventoryComponent.Armor armorComp = store.getComponent(
                victimRef, InventoryComponent.Armor.getComponentType());
        // Empty pieces and unbreakable pieces add nothing to the total. For example, a level 3
        // piece with a bonus of 2% per level gives 6%, and Fortified adds its flat bonus on top.
        if (armorComp != null && armorComp.getInventory() != null) {
            ItemContainer armorInv = armorComp.getInventory();
            short cap = armorInv.getCapacity();
            for (short s = 0; s < cap; s++) {
                ItemStack piece = armorInv.getItemStack(s);
                if (ItemStack.isEmpty(piece) || piece.isUnbreakable()) continue;
                int lvl = LevelToolsSystem.getToolLevel(piece);
                if (lvl > 0) {
                    totalReductionPct += lvl * config.getArmorDefenseBonusPercent();
                }
                if (LevelToolsDropSystem.hasAbility(piece, "fortified")) {
                    totalReductionPct += config.getFortifiedBonusPercent();
                }
                if (LevelToolsDropSystem.hasAbility(piece, "thorns")) {
                    reflectPct += config.getThornsReflectPercent();
                }
                if (LevelToolsDropSystem.hasAbility(piece, "vitality")) {
                    vitalityHealPct += config.getVitalityHealPercent();
                }
            }
        }

        // Shield activo (off-hand o mainhand).
        ItemStack equippedShield = findEquippedShield(victimRef, store);
        // The shield adds to the same total as the armor, so armor and shield bonuses share one
        // cap.
        if (!ItemStack.isEmpty(equippedShield) && !equippedShield.isUnbreakable()) {
            int shieldLvl = LevelToolsSystem.getToolLevel(equippedShield);
            if (shieldLvl > 0) {
                totalReductionPct += shieldLvl * config.getShieldDefenseBonusPercent();
            }
            if (LevelToolsDropSystem.hasAbility(equippedShield, "bulwark")) {
                totalReductionPct += config.getBulwarkBonusPercent();
            }
            if (LevelToolsDropSystem.hasAbility(equippedShield, "shield_counter")) {
                reflectPct += config.getShieldCounterReflectPercent();
            }
            if (LevelToolsDropSystem.hasAbility(equippedShield, "stamina_guard")) {
                staminaRefund += config.getStaminaGuardRefund();
            }
        }

        // Cap de reducción total (evita que el jugador esté inmune)
        double maxCap = config.getMaxTotalDamageReductionPercent();
        // Clamps the total to the range from 0 to maxCap. For example, a total of 70 with a cap of
        // 50 gives 50, and a negative total gives 0, which skips the mitigation block.
        double effectiveReductionPct = Math.min(maxCap, Math.max(0.0, totalReductionPct));

        if (effectiveReductionPct > 0) {
            float mitigated = (float) (originalDamage * (effectiveReductionPct / 100.0));
            // For example, 20 damage at 30% mitigates 6 and leaves 14. The 0.1 floor means a hit
            // never drops to zero, even when the cap is 100 or more.
            float finalDamage = Math.max(0.1f, originalDamage - mitigated);
            damage.setAmount(finalDamage);
            // Scoreboard del armor: acumular la porción mitigada en cada pieza equipada.
            int mitigatedInt = Math.max(1, Math.round(mitigated));
            recordMitigatedOnArmor(armorComp, mitigatedInt);
            LOGGER.at(Level.FINE).log("[LevelTools] Defense mitigated %.1f -> %.1f (%.1f%% reduction)",
                    originalDamage, finalDamage, effectiveReductionPct);
        }

        // Thorns / Shield Counter: reflect al agresor (chan\u00e7a 100%, cap 60%).
        if (reflectPct > 0d && damage.getSource() instanceof Damage.EntitySource entitySource) {
            Ref<EntityStore> attackerRef = entitySource.getRef();
            if (attackerRef != null && attackerRef.isValid()
                    && !attackerRef.equals(victimRef)) {
                // Reflect is based on the damage before mitigation and is capped at 60% of it. For
                // example, 20 damage with a reflectPct of 15 sends 3 back to the attacker. The
                // attacker must be a valid entity and not the victim itself.
                float reflectedAmount = (float) (originalDamage * Math.min(0.60, reflectPct / 100.0));
                // Reflects smaller than 0.5 are dropped.
                if (reflectedAmount >= 0.5f) {
                    IS_REFLECTING.set(true);
                    try {
                        // The victim is set as the source of the new PHYSICAL damage, so the
                        // reflected hit is credited to the defending player.
                        Damage reflectDamage = new Damage(new Damage.EntitySource(victimRef),
                                DamageCause.PHYSICAL, reflectedAmount);
                        DamageSystems.executeDamage(attackerRef, commandBuffer, reflectDamage);
                    } catch (Throwable t) {
                        LOGGER.at(Level.FINE).log("[LevelTools] Reflect damage failed: %s", t.getMessage());
                    } finally {
                        IS_REFLECTING.set(false);
                    }
                }
            }
        }

        // Vitality / Stamina Guard: inmediato (no deferred).
        if (vitalityHealPct > 0d || staminaRefund > 0d) {
            EntityStatMap statMap = store.getComponent(victimRef, EntityStatMap.getComponentType());
            if (statMap != null) {
                if (vitalityHealPct > 0d) {
                    // Healing is also based on the damage before mitigation and is capped at 25%
                    // of it. For example, 20 damage with a vitality percentage of 10 heals 2, and
                    // heals under 0.25 are skipped.
                    float heal = (float) (originalDamage * Math.min(0.25, vitalityHealPct / 100.0));
                    if (heal >= 0.25f) {
                        statMap.addStatValue(DefaultEntityStatTypes.getHealth(), heal);
                    }
                }
                if (staminaRefund > 0d) {
                    // The stamina refund is the flat sum of the stamina_guard bonuses and does not
                    // depend on the size of the hit.
                    statMap.addStatValue(DefaultEntityStatTypes.getStamina(), (float) staminaRefund);
                }
            }
        }
    }

    /**
     * Intenta encontrar el shield equipado (off-hand activo o mainhand).
     */
    private static ItemStack findEquippedShield(Ref<EntityStore> ref, Store<EntityStore> store) {
        // Prioridad: utility/off-hand activo
        InventoryComponent.Utility util = store.getComponent(
                ref, InventoryComponent.Utility.getComponentType());
        // The active slot of the utility inventory is checked first, and its index is narrowed to
        // short to address the container.
        if (util != null && util.getActiveSlot() >= 0 && util.getInventory() != null) {
            ItemStack off = util.getInventory().getItemStack((short) util.getActiveSlot());
            if (!ItemStack.isEmpty(off) && LevelToolsSystem.isShield(off.getItem(), off.getItemId())) {
                return off;
            }
        }
        // Fallback: mainhand si es shield
        ItemStack main = InventoryComponent.getItemInHand(store, ref);
        if (!ItemStack.isEmpty(main) && LevelToolsSystem.isShield(main.getItem(), main.getItemId())) {
            return main;
        }
        // Returns null when neither slot holds a shield; handle checks the result with
        // ItemStack.isEmpty before using it.
        return null;
    }

    /**
     * Scoreboard del armor: acumula daño mitigado en metadata de las piezas de
     * armor equipadas.
     */
    private static void recordMitigatedOnArmor(@Nullable InventoryComponent.Armor armorComp, int amount) {
        // A missing armor component or a zero amount makes this a no-op.
        if (armorComp == null || armorComp.getInventory() == null || amount <= 0) return;
        ItemContainer inv = armorComp.getInventory();
        short cap = inv.getCapacity();
        // Every non-empty piece is credited with the full amount, including unbreakable pieces
        // that added nothing to the reduction.
        for (short s = 0; s < cap; s++) {
            ItemStack piece = inv.getItemStack(s);
            if (ItemStack.isEmpty(piece)) continue;
            BsonDocument meta = piece.getMetadata();
            // Pieces without a metadata document are skipped, so the counter only grows on pieces
            // that already carry metadata.
            if (meta == null) continue;
            // A missing key counts as 0, so the first mitigated hit writes just the amount.
            int prev = meta.containsKey("JaldafenDamageMitigated")
                    ? meta.getInt32("JaldafenDamageMitigated").getValue() : 0;
            meta.put("JaldafenDamageMitigated", new BsonInt32(prev + amount));
        }
    }
}
