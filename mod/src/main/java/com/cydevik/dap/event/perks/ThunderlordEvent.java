/*
 * Implements the thunderlord perk by counting consecutive gun hits on one target in the gun's
 * custom data, keyed by that target's UUID. Every tenth consecutive hit, and every kill, calls
 * down lightning on the target. Switching targets restarts the count. Drawing the gun clears the
 * count but keeps the last target.
 */
package com.cydevik.dap.event.perks;

import com.cydevik.dap.utils.ExplosionUtils;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class ThunderlordEvent
{
    private static final String LAST_TARGET = "last_target";
    private static final String HITS = "hits";

    public static void onEntityHurtByGun(ItemStack gun, LivingEntity target)
    {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:thunderlord_perk")))
        {
            return;
        }

        final CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        final CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA))
        {
            return;
        }

        // The first hit records its target, so the counting branch below takes it as hit 1.
        if (!tag.contains(LAST_TARGET))
        {
            tag.putUUID(LAST_TARGET, target.getUUID());
        }

        // A new target replaces the old one and drops the count, so the branch below starts it at
        // 1; 9 hits on A and then one on B leaves B at 1.
        if (tag.hasUUID(LAST_TARGET) && !tag.getUUID(LAST_TARGET).equals(target.getUUID()))
        {
            tag.putUUID(LAST_TARGET, target.getUUID());
            tag.remove(HITS);
        }

        if (tag.hasUUID(LAST_TARGET) && tag.getUUID(LAST_TARGET).equals(target.getUUID()))
        {
            // getInt gives 0 for a missing key, so a cleared count restarts at 1. Lightning fires
            // at 10 and the count resets, so it strikes on hits 10, 20 and so on.
            tag.putInt(HITS, tag.getInt(HITS) + 1);
            if (tag.getInt(HITS) >= 10)
            {
                ExplosionUtils.summonLightning(target);
                tag.remove(HITS);
            }
        }
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void onKill(ItemStack gun,  LivingEntity target)
    {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:thunderlord_perk")))
        {
            return;
        }
        // Kill lightning does not depend on the hit count.
        ExplosionUtils.summonLightning(target);
    }

    public static void onDrawGun(ItemStack gun)
    {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:thunderlord_perk")))
        {
            return;
        }
        final CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        final CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA))
        {
            return;
        }

        tag.remove(HITS);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
