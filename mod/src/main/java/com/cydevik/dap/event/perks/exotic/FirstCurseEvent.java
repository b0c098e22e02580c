/*
 * Grants 8 rounds for a headshot kill once per finished reload on guns with the first curse perk.
 * A reload stores the game time, and the tick handler arms the bonus once the gun's empty-reload
 * time has passed. The hurt handler records whether the latest hit was a headshot, and the kill
 * handler uses up both flags.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.init.ModSounds;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class FirstCurseEvent {
    private static final Map<UUID, Boolean> headshotHit = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> firstHeadshot = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> reloadTime = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> hasReloaded = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if(!TaCZHelper.hasAttachment(gun, "destiny:first_curse_perk")) return;
        // Overwritten on every hit, so onKill sees only the most recently recorded hit; a body
        // shot after a headshot clears it.
        headshotHit.put(player.getUUID(), event.isHeadShot());
    }

    public static void onKill(Player player, ItemStack gun) {
        if(!TaCZHelper.hasAttachment(gun, "destiny:first_curse_perk")) return;

        UUID uuid = player.getUUID();

        // Both flags default to false, so nothing is granted with no recorded hit or no armed
        // bonus. Resetting both makes the bonus single-use until a later reload arms it again.
        if(headshotHit.getOrDefault(uuid, false) && firstHeadshot.getOrDefault(uuid, false)) {
            headshotHit.put(uuid, false);
            firstHeadshot.put(uuid, false);
            AmmoHelper.addAmmo(gun, 8);
            TaCZHelper.playLocalSound(player, ModSounds.AMMO_RECEIVED.get(), 4f, 1.0f);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if(!TaCZHelper.hasAttachment(gun, "destiny:first_curse_perk")) return;

        IGun iGun = IGun.getIGunOrNull(gun);
        if(iGun == null) return;
        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI
                .getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) {
            return;
        }

        // The empty time is in seconds; the check below multiplies it by 20 to compare against
        // game ticks.
        float emptyReloadTime = gunIndexOpt.get().getGunData().getReloadData()
                    .getCooldown().getEmptyTime();

        long currentTime = player.level().getGameTime();

        boolean reloaded = hasReloaded.getOrDefault(player.getUUID(), false);
        long lastReloadTime = reloadTime.getOrDefault(player.getUUID(), 0L);
        // время перезарядки в секундах переводим в тики
        if (reloaded && (currentTime - lastReloadTime) > (emptyReloadTime) * 20) {
            // Example: an empty time of 2.5 gives 50 ticks, so a reload stored at tick 1000 arms
            // the bonus from tick 1051. Removing the reload entries makes it arm only once per
            // reload.
            firstHeadshot.put(player.getUUID(), true);
            hasReloaded.remove(player.getUUID());
            reloadTime.remove(player.getUUID());
        }
    }

    public static void onGunReloadEvent(Player player, ItemStack gun) {
        if(!TaCZHelper.hasAttachment(gun, "destiny:first_curse_perk")) return;

        // Reloading again before the wait ends restarts it from the new game time.
        hasReloaded.put(player.getUUID(), true);
        reloadTime.put(player.getUUID(), player.level().getGameTime());
    }

    public static void onGunDraw(Player player, ItemStack gun) {
        if(!TaCZHelper.hasAttachment(gun, "destiny:first_curse_perk")) return;

        if(firstHeadshot.getOrDefault(player.getUUID(), false)) {
            firstHeadshot.put(player.getUUID(), true);
        }
    }

    public static void onPlayerLogout(UUID uuid) {
        // Clears every per-player entry, so a returning player starts with the bonus unarmed.
        headshotHit.remove(uuid);
        firstHeadshot.remove(uuid);
        reloadTime.remove(uuid);
        hasReloaded.remove(uuid);
    }
}
