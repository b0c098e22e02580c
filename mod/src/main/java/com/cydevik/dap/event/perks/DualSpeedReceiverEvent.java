/*
 * On guns carrying the dual_speed attachment, aiming changes two things: firing while aimed clears
 * the gun's heat to 0 while hip fire sets it to 30, and a hit landed while aimed has its base
 * damage doubled. Both handlers return early without the attachment and share no state.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class DualSpeedReceiverEvent {
    public static void onGunFire(Player player, ItemStack gun) {
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:dual_speed"))) return;

        if (TaCZHelper.isAiming(player)) {
            iGun.setHeatAmount(gun, 0);
            return;
        }

        iGun.setHeatAmount(gun, 30);
    }

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:dual_speed"))) return;

        if (TaCZHelper.isAiming(player)) {
            // Only the base amount of the Pre event is scaled, e.g. 6 becomes 12.
            float newDamage = event.getBaseAmount() * 2.0f;
            event.setBaseAmount(newDamage);
        }
    }
}
