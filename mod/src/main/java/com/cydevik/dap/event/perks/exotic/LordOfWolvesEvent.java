/*
 * Gives guns with the lord_wolves_perk attachment a damage bonus and ignition on hit, and each
 * tick switches their fire mode between burst while aiming and automatic otherwise; it keeps no
 * state of its own.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class LordOfWolvesEvent {


    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:lord_wolves_perk")) {
            return;
        }

        // Hip-fire hits deal 1.5 times base damage, so 8 becomes 12; aimed hits keep their base
        // damage.
        if (!TaCZHelper.isAiming(player)) {
            float newDamage = event.getBaseAmount() * 1.5f;
            event.setBaseAmount(newDamage);
        }

        // Allied targets are not set alight; any other target is ignited with a value of 2,
        // whether or not the shot was aimed.
        if (!target.isAlliedTo(player)) {
            AmmoHelper.igniteEntity(target, 2);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) {
            return;
        }

        if (!TaCZHelper.hasAttachment(gun, "destiny:lord_wolves_perk")) {
            return;
        }

        // Runs every tick, so any manual mode change is overwritten on the next tick while the
        // attachment is present.
        if (TaCZHelper.isAiming(player)) {
            iGun.setFireMode(gun, FireMode.BURST);
        } else {
            iGun.setFireMode(gun, FireMode.AUTO);
        }
    }
}
