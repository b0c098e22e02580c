/*
 * Alters guns with the black_hole attachment in two ways: hits landed while the magazine holds an
 * odd number of rounds get 20% more base damage, and each kill sets off a 0.5-range splash with
 * witch particles at the target, passing the shooter.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.cydevik.dap.utils.ExplosionUtils;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class GravitonLanceEvent {
    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:black_hole"))) return;

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        // Parity of the rounds left at hit time decides: 7 rounds leaves remainder 1, so a base of
        // 10 becomes 12, while 6 rounds leaves it at 10.
        if ((iGun.getCurrentAmmoCount(gun) % 2) > 0) {
            float damageMultiplier = 1.2f;
            float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);
        }
    }

    public static void onKill(Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:black_hole"))) return;
        float damage = 1.5f;
        float splashMin = 0.5f;
        float splashMax = 1.5f;
        double range = 0.5;
        ExplosionUtils.explosionDamage(target, damage, splashMin, splashMax, range, player, ParticleTypes.WITCH, false);
    }
}
