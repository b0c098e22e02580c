/*
 * Grants a reload-speed boost after a headshot kill with a gun carrying destiny:outlaw, with a
 * limited window to use it. The gun-hurt handler records whether the latest hit was a headshot.
 * onKill turns that into a pending boost stamped with its time and marks the gun's custom data,
 * and onGunReload spends the boost by adding to the reload-speed attribute. onPlayerTick expires
 * both an unused pending boost and an applied one. State is per player UUID in static concurrent
 * maps, and onDrawGun reuses the logout cleanup.
 */
package com.cydevik.dap.event.perks.normal;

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

public class OutlawEvent {
    /**
     * Holds the headshot flag of the player's most recent hit, overwritten on every hit.
     */
    private static final Map<UUID, Boolean> headshot = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> canBoost = new ConcurrentHashMap<>();

    private static final Map<UUID, Boolean> isBoosted = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> boostedTime = new ConcurrentHashMap<>();
    /**
     * Marks the start of the window in which a pending boost can still be used by reloading.
     */
    private static final Map<UUID, Long> canBoostTime = new ConcurrentHashMap<>();

    private static final String RELOAD_SPEED = "ReloadSpeed";

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:outlaw")) return;

        headshot.put(player.getUUID(), event.isHeadShot());
    }

    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:outlaw")) return;

        // The tag is a copy, so edits only persist through gun.set.
        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        UUID uuid = player.getUUID();

        // The headshot flag is consumed on use, so one headshot kill grants one pending boost.
        if (headshot.getOrDefault(uuid, false)) {
            headshot.remove(uuid);
            canBoost.put(uuid, true);
            canBoostTime.put(uuid, player.level().getGameTime());

            tag.putBoolean(RELOAD_SPEED, true);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:outlaw")) return;

        double baseValue = player.getAttributes().getValue(GunsmithLib.Attributes.RELOAD_SPEED);
        UUID uuid = player.getUUID();

        // The boost is applied only while the attribute is below 2.0. From 1.0, the added 1.0
        // reaches 2.0, which blocks a second stack.
        if (canBoost.getOrDefault(uuid, false) && baseValue < 2.0) {
            canBoost.remove(uuid);
            boostedTime.put(uuid, player.level().getGameTime());
            isBoosted.put(uuid, true);

            AmmoHelper.addAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED, 1.0);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:outlaw")) return;
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) return;

        UUID uuid = player.getUUID();
        long currentTime = player.level().getGameTime();
        long _boostedTime = boostedTime.getOrDefault(uuid, 0L);
        long _canBoostTime = canBoostTime.getOrDefault(uuid, 0L);
        float emptyReloadTime = gunIndexOpt.get().getGunData().getReloadData().getCooldown().getEmptyTime();

        // An unused pending boost lapses after more than 120 ticks; for example, after a kill at
        // tick 1000, a reload must start by tick 1120.
        if (canBoost.getOrDefault(uuid, false) && (currentTime - _canBoostTime) > 120) {
            canBoost.remove(uuid);
            boostedTime.remove(uuid);

            tag.remove(RELOAD_SPEED);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }

        // An applied boost lasts for more than the gun's empty reload time times 10 ticks; for
        // example, an empty time of 3.0 gives 30 ticks. After that, the attribute and the marker
        // are removed.
        if (isBoosted.getOrDefault(uuid, false) && (currentTime - _boostedTime) > emptyReloadTime * 10) {
            AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);

            tag.remove(RELOAD_SPEED);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            isBoosted.remove(uuid);
            boostedTime.remove(uuid);
        }
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:outlaw")) return;

        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        tag.remove(RELOAD_SPEED);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        onPlayerLogout(player.getUUID());
    }

    public static void onPlayerLogout(UUID uuid) {
        isBoosted.remove(uuid);
        canBoost.remove(uuid);
        boostedTime.remove(uuid);
        headshot.remove(uuid);
    }
}
