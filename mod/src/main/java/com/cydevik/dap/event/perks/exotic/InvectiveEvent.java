/*
 * Refills the invective gun's ammo in the player's inventory over time, outside creative mode.
 * Every 400 ticks the tick handler adds 4 rounds to the inventory and plays a sound. A per-player
 * count tracks how much has been regenerated, capped at 16; each shot lowers it by one, so regen
 * pauses at 16 and resumes once shots bring the count below it.
 */
package com.cydevik.dap.event.perks.exotic;

import com.cydevik.dap.init.ModSounds;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InvectiveEvent {

    private static final Map<UUID, Integer> timer = new ConcurrentHashMap<>();
    /**
     * Player UUID to the regenerated count, from 0 to 16; shots lower it, not what the player
     * actually holds.
     */
    private static final Map<UUID, Integer> bullets = new ConcurrentHashMap<>();
    private static final int maxAmmo = 16;

    public static void onGunFire(Player player, ItemStack gun) {
        if (!TaCZHelper.getGunId(gun).equals("destiny:invective") || player.isCreative()) return;
        UUID uuid = player.getUUID();
        int bulletCount = bullets.getOrDefault(uuid, 0);
        // A count of 0 stays at 0, so firing never drives it negative.
        if (bulletCount <= maxAmmo && bulletCount > 0) {
            bullets.put(uuid, bulletCount - 1);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        // Adds 4 ammo to the inventory every 400 ticks while fewer than maxAmmo were regenerated
        if (!TaCZHelper.getGunId(gun).equals("destiny:invective") || player.isCreative()) return;
        UUID uuid = player.getUUID();
        int bulletCount = bullets.getOrDefault(uuid, 0);
        // Regen stops at the cap without touching the timer, which keeps its count.
        if (bulletCount >= maxAmmo) return;

        // Ammo regen
        int timerCount = timer.getOrDefault(player.getUUID(), 0);
        timerCount++;
        float duration = 400;

        if (timerCount >= duration) {
            // Example: at a count of 14 this still adds 4 rounds to the inventory, while the count
            // below is capped at 16.
            AmmoHelper.addAmmoToInv(gun, 4, player);
            TaCZHelper.playLocalSound(player, ModSounds.AMMO_RECEIVED.get(), 4f, 1f);
            timer.put(player.getUUID(), 0);
            // The count stops at maxAmmo, so shots bring it down and regen resumes.
            bullets.put(uuid, Math.min(bulletCount + 4, maxAmmo));
            timerCount = 0;
        }
        timer.put(player.getUUID(), timerCount);
    }

    public static void onPlayerLogout(UUID uuid) {
        timer.remove(uuid);
        bullets.remove(uuid);
    }
}
