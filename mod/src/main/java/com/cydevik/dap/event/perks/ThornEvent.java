/*
 * Applies the corruption effect to a gun hit's target when the gun carries the devourer
 * attachment, first recording the shooter's UUID against the target's.
 */
package com.cydevik.dap.event.perks;

import com.cydevik.dap.effect.ModEffects;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.PotionSourceTracker;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ThornEvent
{
    public static void onEntityHurtByGun(Player player,  ItemStack gun, LivingEntity target)
    {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:devourer")))
        {
            return;
        }

        // Recorded before the effect is applied, so the source is already set when the effect
        // starts.
        PotionSourceTracker.setSource(target.getUUID(), player.getUUID());
        AmmoUtils.addPotionEffect(target, ModEffects.CORRUPTION_EFFECT, 50, 0, true, true, true);
    }
}
