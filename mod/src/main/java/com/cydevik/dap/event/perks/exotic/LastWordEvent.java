/*
 * Grants a hip-fire headshot bonus and a follow-up reload-speed boost to guns carrying the
 * fan_fire attachment, keeping per-player state in static maps keyed by UUID. A qualifying
 * headshot multiplies damage and arms the boost. The next reload, if reload speed is still below
 * 2, spends it and adds the attribute. The tick handler removes the boost once enough game time
 * has passed. Drawing the gun or logging out clears the player's entries in all three maps, and
 * drawing also strips the ReloadSpeed flag from the gun's custom data.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class LastWordEvent {

    /**
     * Set by a qualifying headshot and consumed by the next reload, so one headshot arms at most
     * one boost.
     */
    private static final Map<UUID, Boolean> canBoost = new ConcurrentHashMap<>();
    /**
     * True while the reload-speed attribute added by onGunReload is in effect; the tick handler
     * removes the attribute only when this is set.
     */
    private static final Map<UUID, Boolean> isBoosted = new ConcurrentHashMap<>();
    /**
     * Game tick at which the boost started; the tick handler measures expiry from it and reads 0
     * when there is no entry.
     */
    private static final Map<UUID, Long> boostedTime = new ConcurrentHashMap<>();

    private static final String RELOAD_SPEED = "ReloadSpeed";

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, ItemStack gun, Player player) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:fan_fire")) {
            return;
        }
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) {
            return;
        }

        // The tag is a copy, so edits reach the stack only when written back with gun.set; stacks
        // without custom data are left untouched.
        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        // Only unscoped headshots count. For example, a base of 10 becomes 18.8, and the hit also
        // arms the boost and sets the ReloadSpeed flag on the gun.
        if (!TaCZHelper.isAiming(player) && event.isHeadShot()) {
            float damageMultiplier = 1.88f;
            float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);

            canBoost.put(player.getUUID(), true);
            tag.putBoolean(RELOAD_SPEED, true);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:fan_fire")) {
            return;
        }

        double baseValue = player.getAttributes().getValue(GunsmithLib.Attributes.RELOAD_SPEED);
        // The boost applies only while the current reload-speed value is under 2, and canBoost is
        // cleared first so a later reload needs another headshot.
        if (canBoost.getOrDefault(player.getUUID(), false) && baseValue < 2) {
            canBoost.remove(player.getUUID());
            boostedTime.put(player.getUUID(), player.level().getGameTime());
            isBoosted.put(player.getUUID(), true);
            AmmoHelper.addAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED, 0.5);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:fan_fire")) {
            return;
        }
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) {
            return;
        }

        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) {
            return;
        }
        float emptyReloadTime = gunIndexOpt.get().getGunData().getReloadData().getCooldown().getEmptyTime();
        long currentTime = player.level().getGameTime();
        long boostTime = boostedTime.getOrDefault(player.getUUID(), 0L);
        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        // Expiry compares elapsed game ticks with ten times the gun's empty-reload cooldown: with
        // an empty time of 2.5, the boost lasts until more than 25 ticks have passed.
        if (isBoosted.getOrDefault(player.getUUID(), false) && (currentTime - boostTime) > emptyReloadTime * 10) {
            AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
            tag.remove(RELOAD_SPEED);
            isBoosted.remove(player.getUUID());
            boostedTime.remove(player.getUUID());
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    public static void onDrawGun (Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:fan_fire")) {
            return;
        }

        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        tag.remove(RELOAD_SPEED);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Reuses the logout cleanup so a drawn gun starts with no armed or active boost state.
        onPlayerLogout(player.getUUID());
    }

    /**
     * Drops every map entry for the player; it is used both on logout and on draw.
     */
    public static void onPlayerLogout(UUID uuid) {
        canBoost.remove(uuid);
        isBoosted.remove(uuid);
        boostedTime.remove(uuid);
    }
}
