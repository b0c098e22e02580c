package com.cydevik.dap.utils;

import net.minecraft.network.chat.Component;

/**
 * Constants travel over the network by ordinal in SyncHudPacket, so new entries belong at the end
 * and existing ones must not be reordered.
 */
public enum PerkType {
    /**
     * Colors are 0xRRGGBB; NONE has a fixed English label and no levels.
     */
    NONE("None", 0xFFFFFF, false),
    /**
     * Display names are resolved once when the enum class loads, so they use whatever language is
     * active then and do not follow later language changes.
     */
    ACE_OF_SPADES(Component.translatable("message.dap.memento_mori_perk").getString(), 0xFFAA00, true),
    BAD_JUJU(Component.translatable("message.dap.string_of_curses_perk").getString(), 0xFFAA00, true),
    CHAPERONE(Component.translatable("message.dap.roadborn_perk").getString(), 0xFFAA00, false),
    CROWD_CONTROL(Component.translatable("message.dap.crowd_control_perk").getString(), 0xFFFFFF, false),
    DESPERADO(Component.translatable("message.dap.desperado_perk").getString(), 0xFFFFFF, false),
    FATE_OF_ALL_FOOLS(Component.translatable("message.dap.fate_of_all_fools_perk").getString(), 0xFFAA00, true),
    HAWK_LUCKY_SHOT(Component.translatable("message.dap.hawk_lucky_shot_perk").getString(), 0xFFAA00, false),
    HAWK_PARA_CHARGE(Component.translatable("message.dap.hawk_para_charge_perk").getString(), 0xFFAA00, true),
    HAWK_PARA_SHOT(Component.translatable("message.dap.hawk_para_shot_perk").getString(), 0xFFAA00, false),
    MARKOV_CHAIN(Component.translatable("message.dap.markov_chain").getString(), 0xFFAA00, true),
    MULLIGAN(Component.translatable("message.dap.mulligan_perk").getString(), 0xFFAA00, false),
    RAMPAGE(Component.translatable("message.dap.rampage_perk").getString(), 0xFFFFFF, true),
    TOMMY(Component.translatable("message.dap.tommy_perk").getString(), 0xFFAA00, true),
    TOUCH_OF_MALICE(Component.translatable("message.dap.touch_of_malice_perk").getString(), 0xFFAA00, false),
    UNREPENTANT(Component.translatable("message.dap.unrepentant_perk").getString(), 0xFFAA00, false),
    DEAD_MAN(Component.translatable("message.dap.cranial_spike_perk").getString(), 0xFFAA00, true),
    MASTER(Component.translatable("message.dap.master_perk").getString(), 0xFFAA00, false),
    ZEN_METEOR(Component.translatable("message.dap.dynamite_perk").getString(), 0xFFAA00, false),

    // DEBUG

    DEBUG_LEVEL("No Backpack", 0xFFAA00, true);


    private final String displayName;
    private final int color;
    /**
     * When false, the level value sent alongside the perk has no meaning for display.
     */
    private final boolean hasLevels; // Perkin seviye sistemi var mı?

    PerkType(String displayName, int color, boolean hasLevels) {
        this.displayName = displayName;
        this.color = color;
        this.hasLevels = hasLevels;
    }

    public String getDisplayName() { return displayName; }
    public int getColor() { return color; }
    public boolean hasLevels() { return hasLevels; }
}
