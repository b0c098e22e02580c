/*
 * Scales gun damage by how many shots the player has fired since the last reload, for guns with
 * the broadside attachment. The fire handler counts shots in a per-player map, the hurt handler
 * reads the count, and reloading or logging out resets it.
 */
package com.cydevik.dap.event.perks.normal;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class BroadsideEvent {

    private static final Map<UUID, Integer> shotsFired = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:broadside")) return;

        UUID uuid = player.getUUID();
        int _shotsFired = shotsFired.getOrDefault(uuid, 0);

        // Only counts of 2 to 4 boost damage. joml lerp computes a + t*(b-a) with no clamp, giving
        // 1.4131 at 2 shots, 1.61965 at 3 and 1.8262 at 4, slightly past 1.81.
        if (_shotsFired > 1 && _shotsFired < 5) {

            float damageMultiplier = org.joml.Math.lerp(1f, 1.81f, _shotsFired * 0.255f);
            float newDamage = event.getBaseAmount() * damageMultiplier;

            event.setBaseAmount(newDamage);
        }
    }

    public static void onGunFire(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:broadside")) return;
        shotsFired.put(player.getUUID(), shotsFired.getOrDefault(player.getUUID(), 0) + 1);
    }

    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:broadside")) return;
        onPlayerLogout(player.getUUID());
    }

    public static void onPlayerLogout(UUID uuid) {

        shotsFired.remove(uuid);
    }
}
