/*
 * Calls lightning onto a target killed by a player whose last headshot came from a gun with the
 * cloudstrike_perk attachment. The hurt handler only ever sets the per-player flag to true, and
 * the kill handler spends it once, so a headshot earlier in a fight still counts for a later kill
 * made with body shots.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.utils.ExplosionUtils;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CloudstirkeEvent {

    /**
     * Held per player UUID in memory, not on the gun, so the flag carries across every gun with
     * this attachment that the same player uses.
     */
    private static final Map<UUID, Boolean> headshotKill = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:cloudstrike_perk"))) return;

        if (event.isHeadShot()) {
            headshotKill.put(player.getUUID(), true);
        }
    }

    public static void onKill(Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:cloudstrike_perk"))) return;

        if (headshotKill.getOrDefault(player.getUUID(), false)) {
            ExplosionUtils.summonLightning(target);
            // Resetting to false, rather than removing the entry, makes the next kill need a fresh
            // headshot.
            headshotKill.put(player.getUUID(), false);
        }
    }
}
