/*
 * Gives guns with the lord of the wolves attachment extra hip-fire damage and sets targets alight,
 * while the per-tick hook switches fire mode with aim state.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class LordOfWolvesEvent {
    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun, LivingEntity target) {
        // Checks if gun has attachment
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:lord_wolves_perk"))) return;

        // lord of the wolves functionality
        if (!TaCZHelper.isAiming(player)) {
            float bonus = 1.5f;
            float damageMultiplier = bonus;
            // Applies only while not aiming, e.g. a base of 10 becomes 15.
            float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);
        }
        // Ignition happens whether or not the player aims, but skips targets allied to the
        // shooter.
        if (!target.isAlliedTo(player)) {
            AmmoUtils.igniteEntity(target, 2);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        // Checks if gun has attachment
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:lord_wolves_perk"))) return;

        // Runs every tick, so fire mode follows aim state: burst while aiming, automatic
        // otherwise, overwriting any mode the player picked.
        if (TaCZHelper.isAiming(player)) {
            iGun.setFireMode(gun, FireMode.BURST);
        } else {
            iGun.setFireMode(gun, FireMode.AUTO);
        }
    }
}
