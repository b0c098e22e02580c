/*
 * Implements a headshot-kill reload boost for guns with the firefly attachment, keeping its state
 * as keys in the gun's custom data tag. A hit records whether it was a headshot; a kill whose last
 * recorded hit was a headshot arms the boost and sets off a flame-particle splash at the victim;
 * the next reload spends that arm to add reload speed and stamp the game time; the player tick
 * removes the bonus once enough time has passed; drawing the gun wipes everything. Every handler
 * edits a copy of the tag and writes it back.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.ExplosionUtils;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Optional;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class FireflyEvent {
    /**
     * Keys in the gun's custom data; HEADSHOT_KILL holds the latest hit's headshot result and is
     * overwritten by every hit, so only the final blow decides.
     */
    private static final String HEADSHOT_KILL = "headshot_kill";
    private static final String CAN_BOOST = "can_boost";
    private static final String IS_BOOSTED = "boosted";
    private static final String BOOSTED_TIME = "boost_time";
    private static final String RELOAD_SPEED = "ReloadSpeed";

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:firefly"))) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // Checked after the copy: a gun without the component keeps nothing, because each handler
        // returns before setting it.
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        tag.putBoolean(HEADSHOT_KILL, event.isHeadShot());
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

    }

    public static void onKill(LivingDeathEvent event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:firefly"))) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        // Removing HEADSHOT_KILL means one headshot kill arms the boost once; a body-shot kill
        // leaves the false flag in place.
        if (tag.getBoolean(HEADSHOT_KILL)) {
            tag.remove(HEADSHOT_KILL);
            tag.putBoolean(CAN_BOOST,true);
            tag.putBoolean(RELOAD_SPEED, true);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            float damage = 1.5f;
            float splashMin = 0.5f;
            float splashMax = 1.5f;
            double range = 0.5;
            ExplosionUtils.explosionDamage(event.getEntity(), damage, splashMin, splashMax, range, player, ParticleTypes.FLAME, false);
        }
    }

    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:firefly"))) return;
        double baseValue = player.getAttributes().getValue(GunsmithLib.Attributes.RELOAD_SPEED);

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        // The boost applies only while the reload speed value is below 2, e.g. 1.0 qualifies and
        // 2.0 does not, and CAN_BOOST is removed so one kill grants one boost.
        if (tag.getBoolean(CAN_BOOST) && (baseValue < 2)) {
            tag.remove(CAN_BOOST);
            tag.putLong(BOOSTED_TIME, player.level().getGameTime());
            tag.putBoolean(IS_BOOSTED, true);
            AmmoUtils.addAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED, 1.0);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:firefly"))) return;
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA)) return;


        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) return;
        long currentTime = player.level().getGameTime();
        float emptyReloadTime = gunIndexOpt.get().getGunData().getReloadData().getCooldown().getEmptyTime();

        boolean isBoosted = tag.getBoolean(IS_BOOSTED);
        long boostTime = tag.getLong(BOOSTED_TIME);
        // Expiry is measured in game ticks: an empty reload time of 2.5 gives a window of 25, so
        // the bonus is removed on the first tick more than 25 ticks after the boost.
        if (isBoosted && (currentTime - boostTime) > (emptyReloadTime * 10)) {
            AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
            tag.remove(RELOAD_SPEED);
            tag.remove(IS_BOOSTED);
            tag.remove(BOOSTED_TIME);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /**
     * Drawing the gun clears all perk keys, so the boost state never carries across a swap. An
     * attribute already applied is removed with them, as the tick can no longer expire it.
     */
    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:firefly"))) return;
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
