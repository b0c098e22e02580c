/*
 * Guns with the black_hole attachment deal 20% more damage on hits made while the loaded round
 * count is odd, and make a small explosion at each killed target's position.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.cydevik.dap.utils.ExplosionHelper;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class GravitonLanceEvent {

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, ItemStack gun) {
        if(!TaCZHelper.hasAttachment(gun, "destiny:black_hole")) return;
        IGun iGun = IGun.getIGunOrNull(gun);
        if(iGun == null) return;
        // Example: with 7 rounds loaded, 7 % 2 is 1, so a base of 10 becomes 12; with 6 rounds it
        // stays 10.
        if(iGun.getCurrentAmmoCount(gun) % 2 > 0) {
            float damageMultiplier = 1.20f; // увеличиваем урон на 20%
            float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);
        }
    }

    public static void onKill(Player player, ItemStack gun, LivingEntity target) {
        if(!TaCZHelper.hasAttachment(gun, "destiny:black_hole")) return;

        // Passed as the first argument to explosionNormal, with the target as source and the
        // player as owner.
        float range = 0.5f;
        ExplosionHelper.explosionNormal(range, target.position(), target, player);
    }
}
