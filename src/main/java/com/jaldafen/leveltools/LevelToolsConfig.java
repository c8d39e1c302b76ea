/*
 * The plug-in's settings, read by CODEC from config.json in the plug-in's data folder. Every key
 * is optional: a key that the file leaves out keeps the default below. All values are
 * percentages except StaminaGuardRefund, which is a flat stamina amount.
 */
package com.jaldafen.leveltools;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

/**
 * Valores de defensa configurables (armor, shield y abilities).
 */
public class LevelToolsConfig {

    public static final BuilderCodec<LevelToolsConfig> CODEC = BuilderCodec.builder(LevelToolsConfig.class, LevelToolsConfig::new)
            .addField(new KeyedCodec<>("ArmorDefenseBonusPercent", Codec.DOUBLE), (c, v) -> c.armorDefenseBonusPercent = v, c -> c.armorDefenseBonusPercent)
            .addField(new KeyedCodec<>("ShieldDefenseBonusPercent", Codec.DOUBLE), (c, v) -> c.shieldDefenseBonusPercent = v, c -> c.shieldDefenseBonusPercent)
            .addField(new KeyedCodec<>("FortifiedBonusPercent", Codec.DOUBLE), (c, v) -> c.fortifiedBonusPercent = v, c -> c.fortifiedBonusPercent)
            .addField(new KeyedCodec<>("BulwarkBonusPercent", Codec.DOUBLE), (c, v) -> c.bulwarkBonusPercent = v, c -> c.bulwarkBonusPercent)
            .addField(new KeyedCodec<>("ThornsReflectPercent", Codec.DOUBLE), (c, v) -> c.thornsReflectPercent = v, c -> c.thornsReflectPercent)
            .addField(new KeyedCodec<>("ShieldCounterReflectPercent", Codec.DOUBLE), (c, v) -> c.shieldCounterReflectPercent = v, c -> c.shieldCounterReflectPercent)
            .addField(new KeyedCodec<>("VitalityHealPercent", Codec.DOUBLE), (c, v) -> c.vitalityHealPercent = v, c -> c.vitalityHealPercent)
            .addField(new KeyedCodec<>("StaminaGuardRefund", Codec.DOUBLE), (c, v) -> c.staminaGuardRefund = v, c -> c.staminaGuardRefund)
            .addField(new KeyedCodec<>("MaxTotalDamageReductionPercent", Codec.DOUBLE), (c, v) -> c.maxTotalDamageReductionPercent = v, c -> c.maxTotalDamageReductionPercent)
            .build();

    // 2% de reducción por nivel de cada pieza de armor.
    private double armorDefenseBonusPercent = 2.0;
    private double shieldDefenseBonusPercent = 2.0;
    private double fortifiedBonusPercent = 5.0;
    private double bulwarkBonusPercent = 5.0;
    private double thornsReflectPercent = 15.0;
    private double shieldCounterReflectPercent = 10.0;
    private double vitalityHealPercent = 10.0;
    private double staminaGuardRefund = 5.0;
    // Cap total: el jugador nunca mitiga más del 50%.
    private double maxTotalDamageReductionPercent = 50.0;

    public double getArmorDefenseBonusPercent() {
        return armorDefenseBonusPercent;
    }

    public double getShieldDefenseBonusPercent() {
        return shieldDefenseBonusPercent;
    }

    public double getFortifiedBonusPercent() {
        return fortifiedBonusPercent;
    }

    public double getBulwarkBonusPercent() {
        return bulwarkBonusPercent;
    }

    public double getThornsReflectPercent() {
        return thornsReflectPercent;
    }

    public double getShieldCounterReflectPercent() {
        return shieldCounterReflectPercent;
    }

    public double getVitalityHealPercent() {
        return vitalityHealPercent;
    }

    public double getStaminaGuardRefund() {
        return staminaGuardRefund;
    }

    public double getMaxTotalDamageReductionPercent() {
        return maxTotalDamageReductionPercent;
    }
}
