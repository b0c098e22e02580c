/*
 * Marks each target hit by a gun carrying the destiny:devourer attachment with the mod's
 * corruption effect. It first records the shooter as that target's effect source. It keeps no
 * state of its own.
 */
package com.cydevik.dap.event.perks.exotic;

import com.cydevik.dap.init.ModEffects;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.PotionSourceTracker;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ThornEvent {
    public static void onEntityHurtByGun(Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:devourer")) return;

        PotionSourceTracker.setSource(target.getUUID(), player.getUUID());
        AmmoHelper.addPotionEffect(target, ModEffects.CORRUPTION, 50, 0, true, true, true);
    }
}
