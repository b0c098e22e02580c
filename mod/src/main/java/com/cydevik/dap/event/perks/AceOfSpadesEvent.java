/*
 * Drives a gun perk whose state lives in the gun's custom data: a kill, then a reload within 60
 * ticks, arms a delayed activation that grants six burst-fire charges. onKill marks the kill,
 * onGunReloadEvent turns the mark into a pending activation, and onPlayerTick expires stale marks
 * and starts the activation once the empty-reload cooldown has passed. onGunFire spends the
 * charges, and reset returns the gun to semi-auto and clears the HUD. Handlers work on a copy of
 * the tag, so an edit only takes effect once written back with gun.set.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.network.SyncHudPacket;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class AceOfSpadesEvent {

    private static final String KILL_TIME = "kill_time";
    private static final String HAS_KILLED = "has_killed";
    private static final String CAN_ACTIVATE = "can_activate";
    private static final String ACTIVATION_TIME = "activation_time";
    /**
     * MEMENTO holds the remaining charges: 6 on activation, counted down per shot, -1 when
     * inactive.
     */
    private static final String MEMENTO = "memento";

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:memento_mori"))) {
            return;
        }

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // The check after the copy means a gun with no custom data component at all is left as it
        // is.
        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        // The bonus is ×1.29 against players and ×1.68 against anything else, so a base of 10
        // becomes 12.9 or 16.8.
        if (tag.getInt(MEMENTO) >= 0) {

            float damageMultiplier;
            if (target instanceof Player) {
                damageMultiplier = 1.29f;
            } else {
                damageMultiplier = 1.68f;
            }

            float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);
        }

    }

    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:memento_mori"))) {
            return;
        }


        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        // KILL_TIME is what onPlayerTick measures the 60-tick window from; HAS_KILLED is what the
        // next reload consumes.
        tag.putBoolean(HAS_KILLED, true);
        tag.putLong(KILL_TIME, player.level().getGameTime());
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void onGunFire(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:memento_mori"))) {
            return;
        }

        IGun iGun = IGun.getIGunOrNull(gun);

        if (iGun == null) {
            return;
        }

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        // A missing MEMENTO reads as 0 and -1 means inactive, so only a live activation is counted
        // down.
        if (tag.getInt(MEMENTO) > 0) {
            tag.putInt(MEMENTO, tag.getInt(MEMENTO) - 1);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                // The HUD gets the count left after this shot, e.g. 5 after the first of six.
                ModMessages.sendToPlayer(new SyncHudPacket(
                        PerkType.ACE_OF_SPADES,
                        tag.getInt(MEMENTO)
                ), serverPlayer);
            }

            // After six shots the count goes 5, 4, 3, 2, 1, 0 and is then set to -1, which ends
            // the perk until the next activation.
            if (tag.getInt(MEMENTO) == 0) {
                tag.putInt(MEMENTO, -1);
                tag.putBoolean("SpecialShoot", false);
                gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                if (!player.level().isClientSide && player instanceof ServerPlayer serverPlayer) {
                    // отправляем сигнал HUD'у
                    ModMessages.sendToPlayer(new SyncHudPacket(
                            PerkType.NONE,
                            0
                    ), serverPlayer);
                }

                iGun.setFireMode(gun, FireMode.SEMI);
            }
        }

    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:memento_mori"))) {
            return;
        }

        IGun iGun = IGun.getIGunOrNull(gun);

        if (iGun == null) {
            return;
        }

        long currentTime = player.level().getGameTime();

        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) {
            return;
        }

        // The gun's empty-reload cooldown sets how long the activation waits after the reload.
        float emptyReloadTime = gunIndexOpt.get().getGunData().getReloadData().getCooldown().getEmptyTime();

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        // A kill not followed by a reload within 60 ticks stops counting; KILL_TIME > 0 skips guns
        // that never recorded a kill.
        if ((tag.getLong(KILL_TIME) > 0) && ((currentTime - tag.getLong(KILL_TIME)) > 60)) {
            tag.putBoolean(HAS_KILLED, false);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }

        // Activation waits until more than emptyReloadTime * 10 ticks have passed since the
        // reload; a value of 2.5 gives 25, so it starts 26 ticks after. CAN_ACTIVATE is cleared in
        // the same write, so this runs once per reload.
        if (tag.getBoolean(CAN_ACTIVATE) && (currentTime - tag.getLong(ACTIVATION_TIME)) > (emptyReloadTime * 10)) {
            tag.putInt(MEMENTO, 6);
            tag.putBoolean("SpecialShoot", true);
            tag.putBoolean(CAN_ACTIVATE, false);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                // отправляем сигнал HUD'у
                ModMessages.sendToPlayer(new SyncHudPacket(
                        PerkType.ACE_OF_SPADES,
                        tag.getInt(MEMENTO)
                ), serverPlayer);
            }

            // Burst fire comes with the six charges; onGunFire puts the gun back on semi when they
            // run out.
            iGun.setFireMode(gun, FireMode.BURST);
        }

        // Finding the gun on semi while charges remain drops the activation through reset.
        if (tag.getInt(MEMENTO) > 0 && (iGun.getFireMode(gun) == FireMode.SEMI)) {
            reset(player, gun);
        }
    }

    public static void onGunReloadEvent(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:memento_mori"))) {
            return;
        }

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        // A reload after a fresh kill arms the activation and stamps its start time; a reload
        // without one cancels any charges at 0 or above.
        if (tag.getBoolean(HAS_KILLED)) {
            tag.putBoolean(CAN_ACTIVATE, true);
            tag.putBoolean(HAS_KILLED, false);
            tag.putLong(ACTIVATION_TIME, player.level().getGameTime());
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        } else if (tag.getInt(MEMENTO) > -1) {
            reset(player, gun);
        }
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:memento_mori"))) {
            return;
        }
        // Drawing the gun always starts it from the inactive state.
        reset(player, gun);
    }

    /**
     * Puts every perk key back to its inactive value, clears the HUD and forces semi-auto; it runs
     * on draw, on a reload without a kill, and when semi mode is seen with charges left.
     */
    private static void reset(Player player, ItemStack gun) {

        IGun iGun = IGun.getIGunOrNull(gun);

        if (iGun == null) {
            return;
        }

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        tag.putBoolean(HAS_KILLED, false);
        tag.putBoolean(CAN_ACTIVATE, false);
        tag.putInt(MEMENTO, -1);
        tag.putBoolean("SpecialShoot", false);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // отправляем сигнал HUD'у
            ModMessages.sendToPlayer(new SyncHudPacket(
                    PerkType.NONE,
                    0
            ), serverPlayer);
        }

        iGun.setFireMode(gun, FireMode.SEMI);
    }
}
