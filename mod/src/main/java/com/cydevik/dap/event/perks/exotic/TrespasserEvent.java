/*
 * Runs a kill-then-reload buff for the gun with id destiny:trespasser, tracked per player UUID in
 * four static maps. A kill marks the player in hasKilled and stamps killTime, and onPlayerTick
 * drops that mark once more than 70 ticks pass. A reload inside that window switches the gun to
 * AUTO, adds 400 RPM, sets isActive and stamps activeTime. While active, AUTO hits on players deal
 * double damage, and each kill adds 30 rounds and restarts the 200-tick timer. The buff ends
 * through reset on timeout, on a switch to BURST, or on firing with under 25 rounds; drawing the
 * gun or logging out wipes all four maps.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.cydevik.dap.init.ModSounds;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TrespasserEvent {
    /**
     * A kill made while inactive sets this entry. It is cleared after 70 ticks, by a reload that
     * consumes it, or on timeout, and killTime holds that kill's game time.
     */
    private static final Map<UUID, Boolean> hasKilled = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> killTime = new ConcurrentHashMap<>();
    /**
     * isActive marks a running buff. activeTime holds the tick it started or was last refreshed by
     * a kill, and onPlayerTick measures the 200-tick limit from it.
     */
    private static final Map<UUID, Boolean> isActive = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> activeTime = new ConcurrentHashMap<>();
  
    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun, LivingEntity target) {

        if (!TaCZHelper.getGunId(gun).equals("destiny:trespasser")) {
            return;
        }

        IGun iGun = IGun.getIGunOrNull(gun);

        if (iGun == null) {
            return;
        }

        if (isActive.getOrDefault(player.getUUID(), false) && iGun.getFireMode(gun) == FireMode.AUTO) {
            // Only player targets get the double; any other target keeps multiplier 1, so its
            // damage is unchanged.
            float damageMultiplier = (target instanceof Player) ? 2.0f : 1.0f;
            float newDamage = event.getBaseAmount() * damageMultiplier;

            event.setBaseAmount(newDamage);
        }
    }

    public static void onKill(Player player, ItemStack gun) {

        if (!TaCZHelper.getGunId(gun).equals("destiny:trespasser")) {
            return;
        }

        if (isActive.getOrDefault(player.getUUID(), false)) {
            // A kill during the buff does not open a new reload window; it adds 30 rounds and
            // pushes the expiry back by setting activeTime to now.
            AmmoHelper.addAmmo(gun, 30);
            activeTime.put(player.getUUID(), player.level().getGameTime());

            TaCZHelper.sendPerkMessage(player, PerkType.UNREPENTANT, 0);

            TaCZHelper.playLocalSound(player, ModSounds.AMMO_RECEIVED.get(), 4, 1);

            return;
        }

        killTime.put(player.getUUID(), player.level().getGameTime());
        hasKilled.put(player.getUUID(), true);
    }

    public static void onPlayerTick(Player player, ItemStack gun) {

        if (!TaCZHelper.getGunId(gun).equals("destiny:trespasser")) {
            return;
        }

        IGun iGun = IGun.getIGunOrNull(gun);

        if (iGun == null) {
            return;
        }

        long currentTime = player.level().getGameTime();

        UUID uuid = player.getUUID();

        float lastKill = killTime.getOrDefault(uuid, 0L);
        float duration = 70.0f;
        float activeDuration = 200.0f;

        // Example: a kill at tick 1000 keeps hasKilled until tick 1071, the first tick where 1071
        // - 1000 > 70.
        if (hasKilled.getOrDefault(uuid, false) && (currentTime - lastKill > duration)) {
            hasKilled.remove(player.getUUID());
        }

        if (isActive.getOrDefault(uuid, false)) {

            // Activated at tick 1050 with no further kills, the buff times out at tick 1251;
            // setting BURST here makes the check below call reset in the same tick.
            if (currentTime - activeTime.getOrDefault(uuid, 0L) > activeDuration) {
                hasKilled.remove(player.getUUID());
                iGun.setFireMode(gun, FireMode.BURST);
            }

            // This also catches a player who switched the gun to BURST by hand, ending the buff
            // early.
            if (iGun.getFireMode(gun) == FireMode.BURST) {
                reset(player, gun, iGun);
            }
        }
    }

    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.getGunId(gun).equals("destiny:trespasser")) {
            return;
        }

        IGun iGun = IGun.getIGunOrNull(gun);

        if (iGun == null) {
            return;
        }

        UUID uuid = player.getUUID();

        if (hasKilled.getOrDefault(uuid, false)) {

            iGun.setFireMode(gun, FireMode.AUTO);
            AmmoHelper.addAttribute(player, GunsmithLib.Attributes.RPM, 400);
            hasKilled.remove(uuid);
            isActive.put(uuid, true);

            activeTime.put(uuid, player.level().getGameTime());

            TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
        }
    }

    public static void onGunFire(Player player, ItemStack gun) {
        if (!TaCZHelper.getGunId(gun).equals("destiny:trespasser")) {
            return;
        }

        IGun iGun = IGun.getIGunOrNull(gun);

        if (iGun == null) {
            return;
        }

        // Firing with fewer than 25 rounds left in the magazine ends the buff.
        if (isActive.getOrDefault(player.getUUID(), false) && iGun.getCurrentAmmoCount(gun) < 25) {
            reset(player, gun, iGun);
        }
    }

    /**
     * Undoes onGunReload's activation: drops isActive, removes the RPM attribute, returns the gun
     * to BURST and sends a NONE perk message. hasKilled, killTime and activeTime are left
     * untouched.
     */
    private static void reset(Player player, ItemStack gun, IGun iGun) {
        isActive.remove(player.getUUID());
        AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.RPM);
        iGun.setFireMode(gun, FireMode.BURST);
        TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.getGunId(gun).equals("destiny:trespasser")) {
            return;
        }

        // Drawing the gun clears all Trespasser state, the same way a logout does; an active perk
        // ends through reset first, which takes off the RPM bonus and AUTO mode.
        if (isActive.getOrDefault(player.getUUID(), false)) reset(player, gun, IGun.getIGunOrNull(gun));
        onPlayerLogout(player.getUUID());
        TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
    }

    public static void onPlayerLogout(UUID uuid) {
        isActive.remove(uuid);
        hasKilled.remove(uuid);
        killTime.remove(uuid);
        activeTime.remove(uuid);
    }
}
