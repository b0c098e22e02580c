/*
 * Drives the destiny:vex_perk attachment through four per-player maps keyed by UUID. Gun hits
 * raise a hit counter and record whether the latest hit was a headshot, and a fire with one round
 * left and at least eight hits returns part of those hits as ammo drawn from inventory. Kills
 * build an overcharge count. At six or more, switching to SEMI starts an overcharged state with
 * three rounds and changed attributes. That state ends, refilling 33 rounds and calling
 * DAPGunEventHandler.ClearAttributes, once the mode changes or the magazine empties. Reloads are
 * cancelled while overcharged, and drawing the gun or logging out clears all four maps.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.GunReloadEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.cydevik.dap.event.DAPGunEventHandler;
import com.cydevik.dap.init.ModSounds;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.ExplosionHelper;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class VexMythoEvent {

    private static final Map<UUID, Integer> hits = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> overcharge = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> isOvercharged = new ConcurrentHashMap<>();
    /**
     * Holds only the most recent hit's headshot flag, which onKill reads to decide whether an
     * overcharged kill ignites the target.
     */
    private static final Map<UUID, Boolean> headshot = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:vex_perk")) {
            return;
        }

        hits.put(player.getUUID(), hits.getOrDefault(player.getUUID(), 0) + 1);
        headshot.put(player.getUUID(), event.isHeadShot());
    }

    public static void onGunFire(Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:vex_perk")) {
            return;
        }

        IGun iGun = IGun.getIGunOrNull(gun);

        if (iGun == null) {
            return;
        }

        UUID uuid = player.getUUID();
        int hitCount = hits.getOrDefault(uuid, 0);

        // Acts only when the gun reports exactly one round left at this call, and never while
        // overcharged.
        if (!isOvercharged.getOrDefault(uuid, false) && iGun.getCurrentAmmoCount(gun) == 1 && hitCount >= 8) {

            // Example: 10 hits request round(8.0) = 8 rounds, and 13 hits request round(10.4) =
            // 10. Only the count actually taken from inventory is added, and the hit counter
            // restarts.
            int ammoToRestore = (int) Math.round(hitCount * 0.8);
            AmmoHelper.addAmmo(gun, AmmoHelper.removedAmmoFromInv(gun, ammoToRestore, player));
            hits.remove(uuid);
        }
    }

    public static void onKill(Player player, ItemStack gun, LivingEntity target) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:vex_perk")) {
            return;
        }

        UUID uuid = player.getUUID();
        boolean wasOvercharged = isOvercharged.getOrDefault(uuid, false);
        boolean wasHeadshot = headshot.getOrDefault(uuid, false);
        int overchargeCount = overcharge.getOrDefault(uuid, 0);

        // A player kill adds 2 and any other kill adds 1, so the count can pass 6, e.g. 5 + 2 = 7;
        // onPlayerTick only checks for 6 or more.
        if (!wasOvercharged && overchargeCount < 6) {

            overchargeCount = overcharge.getOrDefault(uuid, 0);

            if (target instanceof Player) {
                overchargeCount += 2;
                overcharge.put(uuid, overchargeCount);
            }
            else {
                overchargeCount++;
                overcharge.put(uuid, overchargeCount);
            }

            TaCZHelper.sendPerkMessage(player, PerkType.VEX_OVERCHARGE, overchargeCount);
        }
        else if (wasOvercharged && wasHeadshot) {
            ExplosionHelper.igniteCustom(2f, target.position(), target, player, 16);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:vex_perk")) {
            return;
        }

        IGun iGun = IGun.getIGunOrNull(gun);

        if (iGun == null) {
            return;
        }

        boolean wasOvercharged = isOvercharged.getOrDefault(player.getUUID(), false);
        int overchargeCount = overcharge.getOrDefault(player.getUUID(), 0);

        // Until six kills are banked, the gun is forced back to AUTO every tick, so SEMI can only
        // be chosen once the count reaches six.
        if (overchargeCount < 6 && iGun.getFireMode(gun) != FireMode.AUTO && !wasOvercharged) {
            iGun.setFireMode(gun, FireMode.AUTO);
        }

        // Entering overcharge sets the magazine to 3, consumes the count, and changes RPM, bullet
        // damage, vertical recoil, bullet speed and armor piercing through player attributes.
        if (iGun.getFireMode(gun) == FireMode.SEMI && overchargeCount >= 6) {
            iGun.setCurrentAmmoCount(gun, 3);
            isOvercharged.put(player.getUUID(), true);
            overcharge.remove(player.getUUID());

            AmmoHelper.addAttribute(player, GunsmithLib.Attributes.RPM, -305);
            AmmoHelper.addAttribute(player, GunsmithLib.Attributes.BULLET_DAMAGE, 17);
            AmmoHelper.addAttribute(player, GunsmithLib.Attributes.V_RECOIL, 10);
            AmmoHelper.addAttribute(player, GunsmithLib.Attributes.BULLET_SPEED, 300);
            AmmoHelper.addAttribute(player, GunsmithLib.Attributes.ARMOR_PIERCING_RATIO, 0.5);

            TaCZHelper.sendPerkMessage(player, PerkType.VEX_UNLIMITER, 0);
        }
        else if (wasOvercharged && (iGun.getFireMode(gun) != FireMode.SEMI || iGun.getCurrentAmmoCount(gun) == 0)) {
            isOvercharged.remove(player.getUUID());
            AmmoHelper.addAmmo(gun, 33);

            TaCZHelper.playLocalSound(player, ModSounds.AMMO_RECEIVED.get(), 4, 1);

            DAPGunEventHandler.ClearAttributes(player);

            TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
        }
    }

    public static void onGunReload(GunReloadEvent event, Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:vex_perk")) {
            return;
        }

        // Cancelling the reload keeps a normal reload from refilling the three-round overcharged
        // magazine.
        if (isOvercharged.getOrDefault(player.getUUID(), false)) {
            event.setCanceled(true);
            return;
        }

        hits.remove(player.getUUID());
        isOvercharged.remove(player.getUUID());
    }

    public static void onGunDraw(Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:vex_perk")) {
            return;
        }

        if (isOvercharged.getOrDefault(player.getUUID(), false)) {
            IGun iGun = IGun.getIGunOrNull(gun);

            if (iGun == null) {
                return;
            }

            iGun.setCurrentAmmoCount(gun, 33);
            iGun.setFireMode(gun, FireMode.AUTO);
        }

        onPlayerLogout(player.getUUID());
    }

    public static void onPlayerLogout(UUID uuid) {
        isOvercharged.remove(uuid);
        overcharge.remove(uuid);
        hits.remove(uuid);
        headshot.remove(uuid);
    }
}
