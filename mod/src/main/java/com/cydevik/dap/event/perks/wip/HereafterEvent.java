/*
 * Tracks per-player state for guns carrying the hereafter scope. Each player tick compares the
 * current crouch state with the one stored on the last tick and calls zoom on any change, so
 * crouching and then standing each toggle zoom once. The stored crouch state is dropped on logout.
 * Separately, every gun hit records whether it was a headshot, and a kill removes that flag when
 * it is true.
 */
package com.cydevik.dap.event.perks.wip;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class HereafterEvent {
    /**
     * Crouch state seen on the previous tick, keyed by player UUID; a missing entry counts as not
     * crouching.
     */
    private static final WeakHashMap<UUID, Boolean> wasCrouchingMap = new WeakHashMap<>();
    /**
     * Headshot flag from each player's latest hereafter hit, overwritten on every hit.
     */
    private static final Map<UUID, Boolean> wasHeadshot = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:scope_hereafter")) return;

        UUID uuid = player.getUUID();
        wasHeadshot.put(uuid, event.isHeadShot());
    }

    public static void onKill(Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:scope_hereafter")) return;

        // Clears the stored headshot flag after a kill
        UUID uuid = player.getUUID();
        // A false flag stays stored; only a true one is removed.
        if (wasHeadshot.getOrDefault(uuid, false)) {
            wasHeadshot.remove(uuid);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:scope_hereafter")) return;

        if (player instanceof IGunOperator gunOperator) {
            UUID uuid = player.getUUID();
            boolean wasCrouchingBefore = wasCrouchingMap.getOrDefault(uuid, false);

            // Toggle zoom whenever the crouch state changes
            if (player.isCrouching() && !wasCrouchingBefore) {
                gunOperator.zoom();
            } else if (!player.isCrouching() && wasCrouchingBefore) {
                gunOperator.zoom();
            }

            // Stored after the comparison so the next tick compares against this tick's state.
            wasCrouchingMap.put(uuid, player.isCrouching());
        }
    }

    public static void onPlayerLogout(UUID uuid) {
        wasCrouchingMap.remove(uuid);
    }
}
