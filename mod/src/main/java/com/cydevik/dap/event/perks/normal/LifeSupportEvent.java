/*
 * On a kill with the destiny:life_support gun, a player below 3.0 health gets a 30-chance roll at
 * regeneration, granted through AmmoHelper with the arguments 80 and 2.
 */
package com.cydevik.dap.event.perks.normal;

import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class LifeSupportEvent {
    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.getGunId(gun).equals("destiny:life_support")) return;

        if (player.getHealth() < 3.0f && TaCZHelper.doWithChance(30)) {
            AmmoHelper.addPotionEffect(player, MobEffects.REGENERATION, 80, 2, false, false, true);
        }
    }
}
