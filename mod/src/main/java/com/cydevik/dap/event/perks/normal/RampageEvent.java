/*
 * Stacks up to three kill bonuses per player for a gun carrying destiny:rampage. onKill adds a
 * stack and stamps the time, and gun hits scale base damage by the stack count. onPlayerTick drops
 * a stack after each 90 ticks without a kill, and drawing the gun clears all stacks. Each change
 * sends a perk message with the new stack count.
 */
package com.cydevik.dap.event.perks.normal;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class RampageEvent {
    private static final Map<UUID, Integer> kills = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> killTime = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:rampage")) return;
        float multiplier;

        // The lerp factor is stacks × 0.33, so three stacks give 0.99: about 1.328 against players
        // and 1.653 against other targets. One stack gives about 1.109 and 1.218.
        if (target instanceof Player) {
            multiplier = org.joml.Math.lerp(1.0f, 1.331f, kills.getOrDefault(player.getUUID(), 0) * 0.33f);
        } else {
            multiplier = org.joml.Math.lerp(1.0f, 1.66f, kills.getOrDefault(player.getUUID(), 0) * 0.33f);
        }

        float newDamage = event.getBaseAmount() * multiplier;
        event.setBaseAmount(newDamage);
    }

    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:rampage")) return;

        UUID uuid = player.getUUID();

        // The time is refreshed on every kill, even at three stacks, so kills keep the stacks from
        // decaying.
        killTime.put(uuid, player.level().getGameTime());

        if (kills.getOrDefault(uuid, 0) < 3) {
            kills.put(uuid, kills.getOrDefault(uuid, 0) + 1);

            int _kills = kills.getOrDefault(uuid, 0);
            TaCZHelper.sendPerkMessage(player, PerkType.RAMPAGE, _kills);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:rampage")) return;

        UUID uuid = player.getUUID();
        long currentTime = player.level().getGameTime();
        long lastKill = killTime.getOrDefault(uuid, 0L);
        float duration = 90.0f;

        // lastKill 0 means no active stacks. After 90 ticks one stack is lost and the timer
        // restarts; the last stack clears all state.
        if (lastKill > 0 && (currentTime - lastKill) > duration) {
            // Above one stack, a stack is removed and the timer restarted, so three stacks fall to
            // zero after three lapses of more than 90 ticks each.
            if (kills.getOrDefault(uuid, 0) > 1) {
                killTime.put(uuid, currentTime);
                kills.put(uuid, kills.getOrDefault(uuid, 0) - 1);

                int _kills = kills.getOrDefault(uuid, 0);
                TaCZHelper.sendPerkMessage(player, PerkType.RAMPAGE, _kills);
            } else {
                onPlayerLogout(uuid);
                TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
            }
        }
    }

    public static void onPlayerLogout(UUID uuid) {
        kills.remove(uuid);
        killTime.remove(uuid);
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:rampage")) return;

        onPlayerLogout(player.getUUID());
        TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
    }
}
