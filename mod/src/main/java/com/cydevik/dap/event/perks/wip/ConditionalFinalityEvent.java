/*
 * On a gun hit with the conditional finality perk attached, branches on the magazine: with at
 * least one round left it ignites the target for 3, and with an empty magazine it freezes the
 * shooting player for 200 instead.
 */
package com.cydevik.dap.event.perks.wip;

import com.tacz.guns.api.item.IGun;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ConditionalFinalityEvent {
    public static void onEntityHurtByGun(Player player, ItemStack gun, LivingEntity target) {
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        if (!TaCZHelper.hasAttachment(gun, "destiny:conditional_f_perk")) return;

        if (iGun.getCurrentAmmoCount(gun) >= 1) AmmoHelper.igniteEntity(target, 3);
        else AmmoHelper.freezeEntity(player, 200);
    }
}
