package com.cydevik.dap.client;

import com.cydevik.dap.utils.PerkType;

/**
 * Client-side copy of the perk shown on the HUD; the overlay reads these fields every frame.
 */
public class HudState {
    /**
     * Starts at NONE so nothing is drawn until a perk is set.
     */
    public static PerkType activePerk = PerkType.NONE;
    public static int perkLevel = 0;

}
