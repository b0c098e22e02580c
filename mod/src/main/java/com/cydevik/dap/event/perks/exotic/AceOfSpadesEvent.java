/*
 * Runs a kill, reload, burst cycle for guns with the memento_mori attachment, with per-player
 * state kept in static maps keyed by UUID. A kill records hasKilled and killTime. A reload within
 * 60 ticks of that kill sets canActivate. After a delay based on the gun's empty reload time, the
 * tick handler tags the gun, switches it to burst and grants six shots. Each shot fired spends
 * one, and hits deal more damage while any remain. reset clears the tag, wipes every map entry and
 * returns the gun to semi, and runs when the shots run out, on a reload without a fresh kill, on a
 * switch back to semi, and on drawing the gun.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class AceOfSpadesEvent {

    /**
     * Game time of the last kill; hasKilled expires 60 ticks after it.
     */
    private static final Map<UUID, Long> killTime = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> hasKilled = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> canActivate = new ConcurrentHashMap<>();
    /**
     * Game time of the reload that armed activation; used to measure the activation delay.
     */
    private static final Map<UUID, Long> activatedTime = new ConcurrentHashMap<>();
    /**
     * Remaining boosted shots per player; zero or absent means the perk is inactive.
     */
    private static final Map<UUID, Integer> memento = new ConcurrentHashMap<>();

    /**
     * Custom-data key written on the gun while the perk is active.
     */
    private static final String SPECIAL_SHOT = "SpecialShoot";

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event,
                                         Player player,
                                         ItemStack gun,
                                         LivingEntity target) {

        if(!TaCZHelper.hasAttachment(gun, "destiny:memento_mori")) return;

        // Example: a base of 10 becomes 16.8 against a mob and 12.9 against a player while shots
        // remain.
        if(memento.getOrDefault(player.getUUID(), 0) > 0) {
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

    public static void onKill(Player player, ItemStack gun){
        if(!TaCZHelper.hasAttachment(gun, "destiny:memento_mori")) return;

        hasKilled.put(player.getUUID(), true);killTime.put(player.getUUID(), player.level().getGameTime());
    }

    public static void onGunFire(Player player, ItemStack gun) {
        if(!TaCZHelper.hasAttachment(gun, "destiny:memento_mori"))return;

        UUID uuid = player.getUUID();

        if(memento.getOrDefault(uuid, 0) > 0){
            // Spends one shot; the HUD is then updated with the remaining count.
            memento.put(uuid, memento.getOrDefault(uuid, 0) - 1);
            int _memento = memento.getOrDefault(uuid, 0);

            TaCZHelper.sendPerkMessage(player, PerkType.MEMENTO_MORI, _memento);

            // Spending the last shot ends the perk and returns the gun to semi.
            if(_memento == 0){
                reset(player, gun);
            }
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun){
        if(!TaCZHelper.hasAttachment(gun, "destiny:memento_mori")) return;

        IGun igun = IGun.getIGunOrNull(gun);
        if(igun == null)return;

        long currentTime = player.level().getGameTime();
        Optional<CommonGunIndex> optional = TimelessAPI.getCommonGunIndex(igun.getGunId(gun));

        if(optional.isEmpty()) return;

        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // The tag is copied before this check, but a gun without custom data returns here, so
        // neither kill expiry nor activation runs for it.
        if(!gun.has(DataComponents.CUSTOM_DATA)) return;

        float emptyReloadTime = optional.get().getGunData().getReloadData().getCooldown().getEmptyTime();
        long _killTime = killTime.getOrDefault(player.getUUID(), 0L);
        long _activationTime = activatedTime.getOrDefault(player.getUUID(), 0L);

        UUID uuid = player.getUUID();

        // A missing kill time defaults to 0, so with no recorded kill this branch always runs and
        // the removal is harmless.
        if(currentTime - _killTime > 60){
            hasKilled.remove(uuid);
        }

        //Задержка активации: время пустой перезарядки * 10 тиков
        if(canActivate.getOrDefault(uuid, false) && currentTime - _activationTime > emptyReloadTime * 10){
            tag.putBoolean(SPECIAL_SHOT, true);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            // Every activation, a re-arm included, gives six shots.
            memento.put(uuid, 6);
            // Burst is set here so that the semi check below does not cancel the activation on the
            // same tick.
            igun.setFireMode(gun, FireMode.BURST);

            canActivate.remove(uuid);
            activatedTime.remove(uuid);

            TaCZHelper.sendPerkMessage(player, PerkType.MEMENTO_MORI, 6);
        }

        // Switching the gun back to semi while shots remain cancels the perk.
        if(memento.getOrDefault(uuid, 0) > 0 && igun.getFireMode(gun) == FireMode.SEMI){
            reset(player, gun);
        }
    }

    public static void onGunReloadEvent(Player player, ItemStack gun) {
        if(!TaCZHelper.hasAttachment(gun, "destiny:memento_mori")) return;

        UUID uuid = player.getUUID();

        // A reload after a recent kill queues activation and consumes the kill. Otherwise a reload
        // while shots remain ends the perk.
        if(hasKilled.getOrDefault(uuid, false)){
            canActivate.put(uuid, true);
            activatedTime.put(uuid, player.level().getGameTime());
            hasKilled.remove(uuid);
        } else {
            if(memento.getOrDefault(uuid, 0) > 0){
                reset(player, gun);
            }
        }
    }

    public static void onDrawGun(Player player, ItemStack gun){
        if(!TaCZHelper.hasAttachment(gun, "destiny:memento_mori")) return;

        // Drawing the gun always drops any pending or active cycle for this player.
        reset(player, gun);
    }

    /**
     * The gun is tagged and set to burst only on activation, so reset undoes both and then clears
     * every map entry through onPlayerLogout. If the gun has no custom data, reset returns before
     * clearing the maps or the fire mode.
     */
    private static void reset(Player player, ItemStack gun){
        IGun igun = IGun.getIGunOrNull(gun);
        if(igun == null)return;

        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if(!gun.has(DataComponents.CUSTOM_DATA)) return;

        tag.remove(SPECIAL_SHOT);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        onPlayerLogout(player.getUUID());
        igun.setFireMode(gun, FireMode.SEMI);
        TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
    }

    /**
     * Removes all five per-player entries; no message is sent and the gun is not touched.
     */
    public static void onPlayerLogout(UUID uuid){
        hasKilled.remove(uuid);
        canActivate.remove(uuid);
        activatedTime.remove(uuid);
        killTime.remove(uuid);
        memento.remove(uuid);
    }
}
