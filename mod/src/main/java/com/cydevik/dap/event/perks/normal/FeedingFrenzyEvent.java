/*
 * Lets kills with a feeding-frenzy gun stack up to five levels that raise the player's
 * reload-speed attribute on the next reload. onKill arms the boost, records its time, raises the
 * level and marks the gun's custom data, and onGunReload spends the armed boost and adds the
 * attribute. onPlayerTick drops an unspent boost after 70 ticks and ends a spent one after ten
 * times the gun's empty reload cooldown, removing the attribute and the mark. Per-player state
 * lives in UUID-keyed maps, and drawing the gun or logging out clears it.
 */
package com.cydevik.dap.event.perks.normal;

import com.tacz.guns.api.TimelessAPI;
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

public class FeedingFrenzyEvent {

    private static final Map<UUID, Boolean> canBoost = new ConcurrentHashMap<>(); //player can obtain buff after reload
    private static final Map<UUID, Long> canBoostTime = new ConcurrentHashMap<>(); //time of last kill
    private static final Map<UUID, Boolean> isBoosted = new ConcurrentHashMap<>(); //player is boosted, need to remove attribute after duration
    private static final Map<UUID, Long> boostedTime = new ConcurrentHashMap<>(); //time of boost

    private static final Map<UUID, Integer> perkLevel = new ConcurrentHashMap<>(); //perk level
    /**
     * Key of a flag written into the gun's custom data while a kill-armed boost is pending or
     * running. It is removed when the boost ends or the gun is drawn, and nothing here reads it.
     */
    private static final String RELOAD_SPEED = "ReloadSpeed";

    public static void onKill(Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:feeding_frenzy")) return;

        // copyTag gives a copy, so the change only reaches the gun through the set call below.
        // Guns without custom data are skipped entirely, before any state changes.
        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        UUID uuid = player.getUUID();

        canBoost.put(uuid, true);
        canBoostTime.put(uuid, player.level().getGameTime());
        tag.putBoolean(RELOAD_SPEED, true);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        // Caps the level at 5, so five or more kills inside the window all give the same boost.
        if (perkLevel.getOrDefault(uuid, 0) < 5) perkLevel.put(uuid, perkLevel.getOrDefault(uuid, 0) + 1);
    }

    public static void onGunReload(Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:feeding_frenzy")) return;

        double baseValue = player.getAttributes().getValue(GunsmithLib.Attributes.RELOAD_SPEED);
        UUID uuid = player.getUUID();

        // Skipped when the current reload-speed value is already 2 or more, which leaves the armed
        // boost for a later reload.
        if (canBoost.getOrDefault(uuid, false) && baseValue < 2) {

            canBoost.remove(uuid);
            boostedTime.put(uuid, player.level().getGameTime());
            isBoosted.put(uuid, true);

            // Interpolates from 0.1 towards the current value by level*0.2. Level 3 with a value
            // of 1.0 gives 0.1 + 0.6*0.9 = 0.64, level 5 gives the full current value, and level 0
            // gives 0.1.
            double times = org.joml.Math.lerp(0.1, baseValue, perkLevel.getOrDefault(uuid, 0) * 0.2);
            AmmoHelper.addAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED, times);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:feeding_frenzy")) return;

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        UUID uuid = player.getUUID();

        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) return;

        boolean _isBoosted = isBoosted.getOrDefault(uuid, false);
        boolean _canBoost = canBoost.getOrDefault(uuid, false);

        //get times
        long _boostedTime = boostedTime.getOrDefault(uuid, 0L);
        long _canBoostTime = canBoostTime.getOrDefault(uuid, 0L);
        long currentTime = player.level().getGameTime();

        float emptyReloadTime = gunIndexOpt.get().getGunData().getReloadData().getCooldown().getEmptyTime();
        double duration = 70;

        // Only an unspent boost expires here, after more than 70 ticks since the last kill. A kill
        // during a running boost sets canBoost again, but this check waits until that boost has
        // ended.
        if (!_isBoosted && _canBoost) {

            if (currentTime - _canBoostTime > duration) {
                canBoost.remove(uuid);
                canBoostTime.remove(uuid);
                perkLevel.remove(uuid);
            }
        }

        if (_isBoosted) {

            // The boost lasts ten times the empty reload cooldown in ticks, so an empty time of
            // 2.5 gives 25. The check uses the timestamp from the reload that spent the boost.
            if (currentTime - _boostedTime > emptyReloadTime * 10) {

                AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);

                tag.remove(RELOAD_SPEED);
                gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

                isBoosted.remove(uuid);
                boostedTime.remove(uuid);
                // Resetting the level means the next boost starts counting kills from zero.
                perkLevel.remove(uuid);
            }
        }
    }

    public static void onDrawGun(Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:feeding_frenzy")) return;

        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Without custom data on the gun, the method returns here, before the player's maps are
        // cleared.
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        tag.remove(RELOAD_SPEED);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        onPlayerLogout(player.getUUID());
    }

    public static void onPlayerLogout(UUID uuid) {
        canBoost.remove(uuid);
        canBoostTime.remove(uuid);
        perkLevel.remove(uuid);

        isBoosted.remove(uuid);
        boostedTime.remove(uuid);
    }
}
