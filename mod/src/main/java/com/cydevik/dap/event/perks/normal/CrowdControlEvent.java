/*
 * Gives a 15% damage boost to guns with the crowd-control attachment for a window after a kill.
 * onKill records the kill time and sets a per-player flag, the hurt handler multiplies base damage
 * while the flag is set, and the tick handler clears it once more than 60 game ticks pass. Each
 * change is also sent to the player as a perk message, and drawing the gun or logging out clears
 * the state.
 */
package com.cydevik.dap.event.perks.normal;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CrowdControlEvent {

    /**
     * This map is public, so other code can read or change whether the boost is active for a
     * player; the expiry below only acts on it together with lastKillTime.
     */
    public static final Map<UUID, Boolean> crowdControl = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastKillTime = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:crowd_control")) return;

        if (crowdControl.getOrDefault(player.getUUID(), false)) {
            float newDamage = event.getBaseAmount() * 1.15f;
            event.setBaseAmount(newDamage);
        }
    }

    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:crowd_control")) return;

        // Each kill resets the window, so kills spaced under 60 ticks apart keep the boost
        // running.
        lastKillTime.put(player.getUUID(), player.level().getGameTime());
        crowdControl.put(player.getUUID(), true);
        TaCZHelper.sendPerkMessage(player, PerkType.CROWD_CONTROL, 0);
    }

    public static void onPlayerTick(Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:crowd_control")) return;

        long currentTime = player.level().getGameTime();
        float duration = 60;

        UUID uuid = player.getUUID();
        long lastKill = lastKillTime.getOrDefault(uuid, 0L);

        if (crowdControl.getOrDefault(uuid, false)) {

            // A zero kill time means no kill is recorded, so expiry is skipped.
            if (lastKill > 0) {
                // The comparison is strictly greater: a kill at tick 500 still boosts at tick 560
                // and expires at 561.
                if (currentTime - lastKill > duration) {
                    crowdControl.remove(uuid);
                    TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
                }
            }
        }
    }

    public static void onDrawGun(Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:crowd_control")) return;
        onPlayerLogout(player.getUUID());
        // Tells the player the perk is inactive even if no boost was running.
        TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
    }

    public static void onPlayerLogout(UUID uuid) {

        crowdControl.remove(uuid);
        lastKillTime.remove(uuid);
    }
}
