/*
 * Client-side static HUD perk state, reset to NONE and zero, read each frame by ClientHUDOverlay.
 */
package com.cydevik.dap.client;

import com.cydevik.dap.utils.PerkType;

public class HudState {
    public static PerkType activePerk = PerkType.NONE;
    public static int perkLevel = 0;
    public static boolean masterOfArms = false;
    public static int masterOfArmsLvl = 0;
}
