/*
 * On a kill with the life support gun, a player below 3 health gets a regeneration effect with a 3
 * in 11 chance.
 */
package com.cydevik.dap.event.perks;

import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class LifeSupportEvent {
    public static void onKill(Player player, ItemStack gun) {
        String gunId = TaCZHelper.getGunIdFromNBT(gun);
        if (!gunId.equals("destiny:life_support")) return;

        int totalWeight = 11;
        int random = ThreadLocalRandom.current().nextInt(0, totalWeight);

        // Draws run from 0 to 10, and only 8, 9 and 10 pass the check, about 27%.
        if (player.getHealth() < 3.0f && random > totalWeight - 4) {
            AmmoUtils.addPotionEffect(player, MobEffects.REGENERATION, 80, 2, false, false, true);
        }
    }
}
