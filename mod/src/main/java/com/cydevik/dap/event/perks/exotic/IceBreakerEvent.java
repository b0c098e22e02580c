/*
 * Runs the ice_breaker gun's self-loading magazine and its on-kill effects. Reloads are cancelled;
 * instead, the tick handler counts ticks per player and adds one round every 160 ticks while the
 * count is not 6. The hurt handler records whether the latest hit was a headshot, and onKill reads
 * that flag to ignite at the target's position after a headshot kill, or to set off an explosion
 * otherwise.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.GunReloadEvent;
import com.tacz.guns.api.item.IGun;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.ExplosionHelper;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class IceBreakerEvent {

    /**
     * Player UUID to ticks counted since the last added round.
     */
    private static final Map<UUID, Integer> timer = new ConcurrentHashMap<>();
    /**
     * Player UUID to whether that player's latest ice_breaker hit was a headshot; it stays until
     * the next hit overwrites it.
     */
    private static final Map<UUID, Boolean> headshot = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!TaCZHelper.getGunId(gun).equals("destiny:ice_breaker")) return;
        headshot.put(player.getUUID(), event.isHeadShot());
    }

    public static void onKill(Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.getGunId(gun).equals("destiny:ice_breaker")) return;
        // Headshot kills ignite, other kills explode
        if (headshot.getOrDefault(player.getUUID(), false)) {
            // A kill with no recorded hit reads false, so it counts as a body kill and explodes.
            ExplosionHelper.igniteCustom(2, target.position(), target, player, 30);
        } else {
            ExplosionHelper.explosionCustomDmg(2, target.position(), target, player, 30);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        if (!TaCZHelper.getGunId(gun).equals("destiny:ice_breaker")) return;

        // At 6 the timer is not advanced and keeps its count until a shot lowers the magazine.
        if (iGun.getCurrentAmmoCount(gun) == 6) return;

        // Add ammo
        int timerCount = timer.getOrDefault(player.getUUID(), 0);
        timerCount++;
        float duration = 160;
        // Regenerates one bullet every 160 ticks until the magazine holds 6

        if (timerCount >= duration) {
            AmmoHelper.addAmmo(gun, 1);
            timer.put(player.getUUID(), 0);
            timerCount = 0;
        }
        timer.put(player.getUUID(), timerCount);
    }

    public static void onGunReload(GunReloadEvent event, ItemStack gun) {
        if (!TaCZHelper.getGunId(gun).equals("destiny:ice_breaker")) return;
        // Cancelling the reload leaves the tick timer as the only refill.
        event.setCanceled(true);
    }

    public static void onPlayerLogout(UUID uuid) {
        timer.remove(uuid);
        headshot.remove(uuid);
    }
}
