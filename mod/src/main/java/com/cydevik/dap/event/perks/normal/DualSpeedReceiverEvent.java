/*
 * Gives guns with the dual-speed attachment two modes keyed on aiming. Each shot sets the gun's
 * heat to 0 while aiming or to 30 otherwise, and hits made while aiming deal double base damage.
 */
package com.cydevik.dap.event.perks.normal;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class DualSpeedReceiverEvent {

    public static void onGunFire(Player player, ItemStack gun) {

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        if (!TaCZHelper.hasAttachment(gun, "destiny:dual_speed")) return;

        // The heat is set after every shot from the aim state at that moment.
        if (TaCZHelper.isAiming(player)) iGun.setHeatAmount(gun, 0f);
        else iGun.setHeatAmount(gun, 30f);
    }

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:dual_speed")) return;

        if (TaCZHelper.isAiming(player)) {

            float newDamage = event.getBaseAmount() * 2f;
            event.setBaseAmount(newDamage);
        }
    }
}
