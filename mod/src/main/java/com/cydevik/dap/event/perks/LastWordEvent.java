package com.cydevik.dap.event.perks;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Optional;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Fan Fire perk: a hipfire headshot arms a one-time reload speed boost, which later expires based
 * on the gun's empty reload time.
 */
public class LastWordEvent {
    // Attachments Nbt Keys
    private static final String CAN_BOOST = "can_boost";
    /**
     * Gun custom data keys; CAN_BOOST arms the boost, IS_BOOSTED and BOOSTED_TIME track an active
     * one.
     */
    private static final String IS_BOOSTED = "boosted";
    private static final String BOOSTED_TIME = "boost_time";
    private static final String RELOAD_SPEED = "ReloadSpeed";

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, ItemStack gun, Player player) {
        // Checks if gun has attachments
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:fan_fire"))) return;

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // Make sure we can store data before accessing it
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;


        // Fan Fire functionality
        if (!TaCZHelper.isAiming(player) && event.isHeadShot()) {
            float damageMultiplier = 1.88f;
            float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);
            tag.putBoolean(CAN_BOOST, true);
            // RELOAD_SPEED is written here but only removed elsewhere; no shown code reads it.
            tag.putBoolean(RELOAD_SPEED, true);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    public static void onGunReload(Player player, ItemStack gun) {
        // Checks if gun has attachments
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:fan_fire"))) return;

        double playerReloadSpeed = player.getAttributes().getValue(GunsmithLib.Attributes.RELOAD_SPEED);

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // Make sure we can store data before accessing it
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        // The cap of 2 stops the boost from stacking past that attribute value; CAN_BOOST is
        // cleared so one headshot gives only one boost.
        if (tag.getBoolean(CAN_BOOST) && playerReloadSpeed < 2) {
            tag.remove(CAN_BOOST);
            tag.putLong(BOOSTED_TIME, player.level().getGameTime());
            tag.putBoolean(IS_BOOSTED, true);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            AmmoUtils.addAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED, 0.5);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        // Checks if gun has attachments
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:fan_fire"))) return;

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) return;

        // Empty reload time from the gun data; it bounds how long the boost lasts.
        float reloadTime = gunIndexOpt.get().getGunData().getReloadData().getCooldown().getEmptyTime();
        long currentTime = player.level().getGameTime();

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // Make sure we can store data before accessing it
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        // Stop boosting once the elapsed ticks exceed ten times the empty reload time
        if (tag.getBoolean(IS_BOOSTED) && currentTime - tag.getLong(BOOSTED_TIME) > reloadTime * 10) {
            AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
            tag.remove(RELOAD_SPEED);
            tag.remove(IS_BOOSTED);
            tag.remove(BOOSTED_TIME);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        // Checks if gun has attachments
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:fan_fire"))) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // Make sure we can store data before accessing it
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        // Drawing disarms any pending boost and removes the attribute, which the tick can no longer
        // expire once the flags are gone.
        AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
        tag.remove(RELOAD_SPEED);
        tag.remove(IS_BOOSTED);
        tag.remove(BOOSTED_TIME);
        tag.remove(CAN_BOOST);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
