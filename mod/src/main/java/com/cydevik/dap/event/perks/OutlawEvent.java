/*
 * Implements a perk for the "destiny:outlaw" attachment through keys in the gun's custom data.
 * Each gun hit stores whether it was a headshot. A kill with that flag set arms a reload boost.
 * The next reload with the player's reload-speed attribute below 2.0 uses up the arming, records
 * the tick and adds 1.0 to that attribute. The player tick removes the attribute after ten times
 * the gun's empty reload time has passed, and drawing the gun clears every key and the attribute.
 * Handlers edit a copy of the tag and write it back with gun.set.
 */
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

public class OutlawEvent {
    /**
     * HEADSHOT_KILL holds the last hit's headshot state; CAN_BOOST arms the reload boost;
     * IS_BOOSTED and BOOSTED_TIME (a game tick) track a boost in effect.
     */
    private static final String HEADSHOT_KILL = "headshot_kill";
    private static final String CAN_BOOST = "can_boost";
    private static final String IS_BOOSTED = "boosted";
    private static final String BOOSTED_TIME = "boost_time";
    private static final String RELOAD_SPEED = "ReloadSpeed";

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:outlaw"))) return;
        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        // With no custom data component on the stack, the method returns before writing, so no
        // state is recorded for that gun.
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;
        // Every hit overwrites this value, so onKill sees the headshot state of the last hit
        // before the death.
        tag.putBoolean(HEADSHOT_KILL, event.isHeadShot());
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
    public static void onKill(ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:outlaw"))) return;
        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;
        // Only a headshot kill arms the boost. The flag is removed, so the next kill needs its own
        // headshot.
        if(tag.getBoolean(HEADSHOT_KILL)) {
            tag.remove(HEADSHOT_KILL);
            tag.putBoolean(CAN_BOOST, true);
            tag.putBoolean(RELOAD_SPEED, true);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }
    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:outlaw"))) return;
        double baseValue = player.getAttributes().getValue(GunsmithLib.Attributes.RELOAD_SPEED);
        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;
        // The boost applies only if one is armed and the current attribute value is below 2.0. At
        // 1.5 it adds 1.0 and removes CAN_BOOST. At 2.0 or more the arming stays for a later
        // reload.
        if(tag.getBoolean(CAN_BOOST) && baseValue < 2.0) {
            tag.remove(CAN_BOOST);
            tag.putLong(BOOSTED_TIME, player.level().getGameTime());
            tag.putBoolean(IS_BOOSTED, true);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            AmmoUtils.addAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED, 1.0);
        }
    }

    /**
     * Returns early if the stack is not a gun or its common gun index is missing.
     */
    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:outlaw"))) return;
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;
        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) return;
        long currentTime = player.level().getGameTime();
        float emptyReloadTime = gunIndexOpt.get().getGunData().getReloadData().getCooldown().getEmptyTime();
        // The threshold is the gun's empty reload time times ten, compared against elapsed game
        // ticks. An empty time of 3.0 gives 30, so the boost ends on the first tick more than 30
        // ticks after BOOSTED_TIME.
        if(tag.getBoolean(IS_BOOSTED) && currentTime - tag.getLong(BOOSTED_TIME) > (emptyReloadTime * 10)) {
            AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
            tag.remove(RELOAD_SPEED);
            tag.remove(IS_BOOSTED);
            tag.remove(BOOSTED_TIME);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }
    /**
     * Clears every Outlaw key on draw so a boost armed or active before switching does not carry
     * over; the attribute goes with them, as the tick can no longer expire it.
     */
    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:outlaw"))) return;
        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;
        tag.remove(RELOAD_SPEED);
        tag.remove(CAN_BOOST);
        tag.remove(IS_BOOSTED);
        tag.remove(BOOSTED_TIME);
        tag.remove(HEADSHOT_KILL);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
    }
}
