/*
 * Summons lightning for guns with the cloudstrike_perk attachment in two ways. Three headshots
 * within 60 ticks strike the target and empty that player's time list. Any headshot also sets
 * headshotKill, so the next kill reported to onKill strikes the victim and clears the flag. Hits
 * that are not headshots never clear the flag, so a body-shot kill after an earlier headshot still
 * triggers it.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.utils.ExplosionHelper;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CloudstirkeEvent {
    private static final Map<UUID, Boolean> headshotKill = new ConcurrentHashMap<>();
    private static final Map<UUID, List<Long>> headshotTimes = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event,
                                         Player player,
                                         ItemStack gun,
                                         LivingEntity target) {
        if(!TaCZHelper.hasAttachment(gun, "destiny:cloudstrike_perk")) return;

        if(event.isHeadShot()){
            headshotKill.put(player.getUUID(), true);

            //3 хедшота за 60 тиков вызывают молнию, после чего список времён очищается
            long currentTime = player.level().getGameTime();
            List<Long> headshotTimes = CloudstirkeEvent.headshotTimes.
                    computeIfAbsent(player.getUUID(), uuid -> new ArrayList<>());
            // The current hit is added before old entries are pruned, so it always counts toward
            // the three.
            headshotTimes.add(currentTime);

            int timeWindow = 60;
            int requiredHits = 3;

            // Example: headshots at ticks 100, 130 and 165 leave only 130 and 165 at tick 165,
            // because 100 is 65 ticks old, so no lightning.
            headshotTimes.removeIf(tmpTime -> currentTime - tmpTime > timeWindow);

            if(headshotTimes.size() >= requiredHits){
                ExplosionHelper.summonLightning(target);
                // Clearing the list means a fourth quick headshot starts a new count instead of
                // striking again at once.
                headshotTimes.clear();
            }
        }
    }

    public static void onKill(Player player, ItemStack gun, LivingEntity target){
        if(!TaCZHelper.hasAttachment(gun, "destiny:cloudstrike_perk"))return;

        if(headshotKill.getOrDefault(player.getUUID(), false)){
            ExplosionHelper.summonLightning(target);
            headshotKill.remove(player.getUUID());
        }
    }
    /**
     * Drops both per-player entries.
     */
    public static void onPlayerLogout(UUID uuid){
        headshotKill.remove(uuid);
        headshotTimes.remove(uuid);
    }
}
