/*
 * Gives the Ice Breaker gun, picked out by its stored gun id, three behaviours: a fire explosion
 * on each target it kills, one round restored every 160 ticks of a per-player timer while the
 * count is not 6, and reloads cancelled so that this refill is how rounds come back.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.GunReloadEvent;
import com.tacz.guns.api.item.IGun;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.ExplosionUtils;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class IceBreakerEvent {

    /**
     * Ticks counted since the last refill, kept per player rather than per gun.
     */
    private static final Map<UUID, Integer> timer = new ConcurrentHashMap<>();

    public static void onKill(Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.getGunIdFromNBT(gun).equals("destiny:ice_breaker")) return;

        float damage = 12.0F;
        float splashMin = 4.0F;
        float splashMax = 13.5F;
        double range = 2.0;

        // Only kills with this gun get here; the fixed values go to ExplosionUtils along with the
        // target and the killer.
        ExplosionUtils.explosionDamage(target, damage, splashMin, splashMax, range, player, ParticleTypes.FLAME, false);
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        if (!TaCZHelper.getGunIdFromNBT(gun).equals("destiny:ice_breaker")) return;
        // At exactly 6 rounds the timer neither advances nor restarts, so a value of 100 left here
        // resumes at 101 once the count drops and the round comes 60 ticks later.
        if (iGun.getCurrentAmmoCount(gun) == 6) return;

        int _timer = timer.getOrDefault(player.getUUID(), 0);
        _timer++;

        float duration = 160; //8 * 20 = 8sec;
        // On the 160th counted tick one round is added and the timer restarts from 0, which the
        // put below stores again.
        if (_timer >= duration) {
            AmmoUtils.addAmmo(gun, 1);

            timer.put(player.getUUID(), 0);
            _timer = 0;
        }
        timer.put(player.getUUID(), _timer);
    }

    public static void onGunReload(GunReloadEvent event, ItemStack gun) {
        if (!TaCZHelper.getGunIdFromNBT(gun).equals("destiny:ice_breaker")) return;
        // Cancelling the reload leaves the tick refill as the only way this file puts rounds back.
        event.setCanceled(true);
    }
}
