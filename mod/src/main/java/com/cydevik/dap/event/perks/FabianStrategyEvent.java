/*
 * Switches the fabian_strategy gun's fire mode from the player's surroundings: each server tick
 * scans living entities within a 3.5-block cube around the player, choosing burst fire and raising
 * a per-player flag when a non-allied one is present, and auto fire otherwise. A kill made while
 * the flag is raised loads six rounds and plays the ammo sound. The tick writes frontLines and the
 * kill only reads it, so a kill sees the latest scan.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.cydevik.dap.sound.ModSounds;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class FabianStrategyEvent {
    /**
     * A missing UUID entry counts as false, so no refill happens before the first scan.
     */
    private static final Map<UUID, Boolean> frontLines = new ConcurrentHashMap<>();

    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.getGunIdFromNBT(gun).equals("destiny:fabian_strategy")) return;
        if (frontLines.getOrDefault(player.getUUID(),false)) {
            AmmoUtils.addAmmo(gun,6);
            if (!player.level().isClientSide && player instanceof ServerPlayer) {
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.AMMO_RECEIVED.get(), SoundSource.PLAYERS, 4.0F, 1.0F);
            }
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        Level level = player.level();
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        if (!TaCZHelper.getGunIdFromNBT(gun).equals("destiny:fabian_strategy")) return;

        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();
        double range = 3.5;

        if (level instanceof ServerLevel serverLevel) {
            for (LivingEntity nearby : serverLevel.getEntitiesOfClass(LivingEntity.class,
                    new AABB(x - range, y - range, z - range, x + range, y + range, z + range))) {
                // The player lies inside their own box and so resets the flag and mode, which
                // stand when no hostile is found.
                if (nearby == player) {
                    frontLines.put(player.getUUID(), false);
                    iGun.setFireMode(gun, FireMode.AUTO);
                } else if (!nearby.isAlliedTo(player)) {
                    frontLines.put(player.getUUID(), true);
                    iGun.setFireMode(gun, FireMode.BURST);
                    // Breaking keeps a later entry for the player itself from overwriting the
                    // raised flag.
                    break;
                }
            }
        }
    }
}
