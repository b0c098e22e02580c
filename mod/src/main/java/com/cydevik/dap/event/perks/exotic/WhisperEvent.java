/*
 * Rewards quick headshots with the destiny:white_nail attachment. Each headshot's game tick goes
 * into a per-player list, ticks more than 50 old are pruned, and three within the window refund
 * ammo and empty the list. Drawing the gun or logging out drops the list.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class WhisperEvent {

    private static final Map<UUID, List<Long>> headshotTimes = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:white_nail")) {
            return;
        }

        if (!event.isHeadShot()) {
            return;
        }

        long currentTime = player.level().getGameTime();

        List<Long> headshotTimes = WhisperEvent.headshotTimes.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());
        headshotTimes.add(currentTime);

        float timeWindow = 50.0f;
        int requiredHits = 3;

        // Example: headshots at 100, 120 and 140 all stay and pay out. At 100, 120 and 160 the
        // first is pruned (60 > 50), leaving two.
        headshotTimes.removeIf(time -> currentTime - time > timeWindow);

        if (headshotTimes.size() >= requiredHits) {

            // Up to two rounds come from inventory, added only if any were taken, plus one round
            // that needs no inventory.
            int ammoToReceive = AmmoHelper.removedAmmoFromInv(gun, 2, player);
            if (ammoToReceive > 0) {
                AmmoHelper.addAmmo(gun, ammoToReceive);
            }
            AmmoHelper.addAmmo(gun, 1);
            headshotTimes.clear();
        }
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:white_nail")) {
            return;
        }

        headshotTimes.remove(player.getUUID());
    }

    public static void onPlayerLogout(UUID uuid) {
        headshotTimes.remove(uuid);
    }
}
