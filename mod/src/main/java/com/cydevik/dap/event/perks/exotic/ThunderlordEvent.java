/*
 * Summons lightning on a target after a streak of gun hits on that same target, and on every kill,
 * when the gun has the destiny:thunderlord_perk attachment. Per-player maps of last target and hit
 * count hold the streak. Drawing the gun or logging out clears both maps.
 */
package com.cydevik.dap.event.perks.exotic;

import com.cydevik.dap.utils.ExplosionHelper;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ThunderlordEvent {
    private static final Map<UUID, UUID> lastTarget = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> hits = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:thunderlord_perk")) return;

        UUID uuid = player.getUUID();
        // The first hit after a reset adopts its target, so it counts as hit one of the streak.
        if (!lastTarget.containsKey(uuid)) {
            lastTarget.put(uuid, target.getUUID());
        }

        UUID _lastTarget = lastTarget.get(player.getUUID());
        if (_lastTarget == null || _lastTarget.equals(target.getUUID())) {
            int _hits = hits.getOrDefault(uuid, 0);
            hits.put(uuid, ++_hits);

            // The count restarts after each strike, so a continuing streak strikes again every 10
            // hits.
            if (_hits >= 10) {
                ExplosionHelper.summonLightning(target);
                hits.remove(uuid);
            }
        } else {
            // Switching targets records the new one without counting this hit, so the new target
            // needs 10 further hits, 11 in all, before lightning.
            lastTarget.put(uuid, target.getUUID());
            hits.remove(uuid);
        }
    }

    public static void onKill(ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:thunderlord_perk")) return;

        ExplosionHelper.summonLightning(target);
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        if (TaCZHelper.hasAttachment(gun, "destiny:thunderlord_perk")) {
            onPlayerLogout(player.getUUID());
        }
    }

    public static void onPlayerLogout(UUID uuid) {
        hits.remove(uuid);
        lastTarget.remove(uuid);
    }
}
