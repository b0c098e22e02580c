/*
 * Lists the perks, each with a display name, a color value and a flag for whether it has levels.
 * Every name except NONE comes from a translatable component.
 */
package com.cydevik.dap.utils;

import net.minecraft.network.chat.Component;

public enum PerkType {
    /**
     * NONE uses a literal name rather than a translation key.
     */
    NONE("None", 0xFFFFFF,false),
    /**
     * getString runs once, when the enum class initializes, so each display name is fixed in
     * whatever language was loaded at that moment. Most keys end in _perk, but MARKOV_CHAIN,
     * VEX_UNLIMITER and VEX_OVERCHARGE do not, and IGNITION_TRIGGER reads tommy_perk; language
     * files must match these exact keys.
     */
    MEMENTO_MORI(Component.translatable("message.dap.memento_mori_perk").getString(), 0xFFAA00,true),
    STRING_OF_CURSES(Component.translatable("message.dap.string_of_curses_perk").getString(),0xFFAA00,true),
    ROADBORN(Component.translatable("message.dap.roadborn_perk").getString(),0xFFAA00,false),
    CROWD_CONTROL(Component.translatable("message.dap.crowd_control_perk").getString(),0xFFFFFF,false),
    DESPERADO(Component.translatable("message.dap.desperado_perk").getString(),0xFFFFFF,false),
    FATE_OF_ALL_FOOLS(Component.translatable("message.dap.fate_of_all_fools_perk").getString(),0xFFAA00,true),
    HAWK_LUCKY_SHOT(Component.translatable("message.dap.hawk_lucky_shot_perk").getString(),0xFFAA00,false),
    HAWK_PARA_CHARGE(Component.translatable("message.dap.hawk_para_charge_perk").getString(),0xFFAA00,true),
    HAWK_PARA_SHOT(Component.translatable("message.dap.hawk_para_shot_perk").getString(),0xFFAA00,false),
    MARKOV_CHAIN(Component.translatable("message.dap.markov_chain").getString(),0xFFAA00,true),
    MULLIGAN(Component.translatable("message.dap.mulligan_perk").getString(),0xFFAA00,false),
    RAMPAGE(Component.translatable("message.dap.rampage_perk").getString(),0xFFFFFF,true),
    IGNITION_TRIGGER(Component.translatable("message.dap.tommy_perk").getString(),0xFFAA00,true),
    TOUCH_OF_MALICE(Component.translatable("message.dap.touch_of_malice_perk").getString(),0xFFAA00,false),
    UNREPENTANT(Component.translatable("message.dap.unrepentant_perk").getString(),0xFFAA00,false),
    CRANIAL_SPIKE(Component.translatable("message.dap.cranial_spike_perk").getString(),0xFFAA00,true),
    MASTER(Component.translatable("message.dap.master_perk").getString(),0xFFAA00,false),
    DYNAMITE(Component.translatable("message.dap.dynamite_perk").getString(),0xFFAA00,false),
    VEX_UNLIMITER(Component.translatable("message.dap.vex_unlimiter").getString(),0xFFAA00,false),
    VEX_OVERCHARGE(Component.translatable("message.dap.vex_overcharged").getString(),0xFFAA00,true),
    MASTER_OF_ARMS(Component.translatable("message.dap.master_of_arms_perk").getString(),0xFFFFFF,true);

    /**
     * Holds the resolved string, not the component, so later language changes are not reflected.
     */
    private final String displayName;
    private final int color;
    private final boolean hasLevels;

    PerkType(String displayName, int color, boolean hasLevels) {
        this.displayName = displayName;
        this.color = color;
        this.hasLevels = hasLevels;
    }

    public String getDisplayName() { return displayName; }
    public int getColor() { return color; }
    /**
     * Exposes the constructor's third argument for callers that treat the perk as levelled.
     */
    public boolean hasLevels() { return hasLevels; }
}
