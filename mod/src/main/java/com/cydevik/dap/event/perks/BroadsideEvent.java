/*
 * Implements a gun perk that counts shots in the gun's custom data and raises damage for the
 * middle shots of a string. onGunFire adds one to the count, onGunReload removes it, and
 * onEntityHurtByGun reads it to pick the multiplier. A gun with no custom data component is left
 * as it is.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class BroadsideEvent {

    private static final String SHOTS_FIRED = "shots_fired";

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:broadside"))) {
            return;
        }

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        // Only counts of 2, 3 and 4 get a bonus; a count of 1, or 5 and up, keeps base damage.
        if (tag.getInt(SHOTS_FIRED) > 1 && tag.getInt(SHOTS_FIRED) < 5) {

            float damageMultiplier;
            // lerp gives 1 + 0.81 * count * 0.255: 2 gives ×1.413, 3 gives ×1.620, and 4 gives
            // ×1.826, because t = 1.02 goes just past the 1.81 end.
            damageMultiplier = org.joml.Math.lerp(1f, 1.81f, tag.getInt(SHOTS_FIRED) * 0.255f);

            float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);
        }

    }

    public static void onGunFire(ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:broadside"))) {
            return;
        }

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        // A missing count reads as 0, so the first shot after a reload stores 1.
        tag.putInt(SHOTS_FIRED, tag.getInt(SHOTS_FIRED) + 1);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

    }

    public static void onGunReload(ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:broadside"))) {
            return;
        }

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        // Removing the key resets the count just as writing 0 would, since getInt reads the
        // missing key as 0.
        tag.remove(SHOTS_FIRED);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
