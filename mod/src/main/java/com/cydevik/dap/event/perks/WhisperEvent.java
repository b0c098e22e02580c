/*
 * Rewards three headshots within 50 ticks from a gun carrying white_nail. The gun gains the count
 * returned by AmmoUtils.removedAmmoFromInv plus one extra round, and the per-player hit list is
 * cleared. Drawing such a gun clears the list too.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class WhisperEvent {

    private static final Map<UUID, List<Long>> headshotTimes = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun (EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!event.isHeadShot()) return;
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:white_nail"))) return;

        long currentTime = player.level().getGameTime();
        List<Long> headshotTimes = WhisperEvent.headshotTimes.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());

        headshotTimes.add(currentTime);

        float timeWindow = 50.0f;
        int requiredHits = 3;

        // Hits exactly 50 ticks old survive: at tick 200, a hit from tick 150 counts but one from
        // 149 is dropped.
        headshotTimes.removeIf(time -> (currentTime - time) > timeWindow);

        if (headshotTimes.size() >= requiredHits) {
            // When this returns 2 the gun gains 3 rounds in total. When it returns 0, only the
            // extra round below is added.
            int ammoToReceive = AmmoUtils.removedAmmoFromInv(gun, 2, player);
            if (ammoToReceive > 0) {
                AmmoUtils.addAmmo(gun, ammoToReceive);
            }
            AmmoUtils.addAmmo(gun, 1);
            headshotTimes.clear();
        }
    }

    public static void onDrawGun (Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:white_nail"))) return;

        headshotTimes.remove(player.getUUID());
    }
}
