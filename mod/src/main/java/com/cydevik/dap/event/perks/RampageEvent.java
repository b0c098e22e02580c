/*
 * Tracks Rampage stacks per player UUID in two static maps rather than on the gun, so a player's
 * stacks are not tied to a particular stack of the item. Kills with the "destiny:rampage"
 * attachment add stacks up to 3 and record the tick, and hits scale base damage by the current
 * stack count. The player tick drops one stack after more than 90 ticks without a kill and clears
 * both entries at the last one. Drawing the gun also clears them. On the server, each change sends
 * a SyncHudPacket with the new count, or NONE when cleared.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.network.SyncHudPacket;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class RampageEvent {
    /**
     * KILLS holds 1 to 3 stacks (the cap is set in onKill); KILL_TIME holds the game tick of the
     * last kill or decay step.
     */
    private static final Map<UUID, Integer> KILLS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> KILL_TIME = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:rampage"))) return;
        float multiplier;
        if (target instanceof Player) {
            // The lerp factor is stacks × 0.33. With 3 stacks it is 0.99, giving about 1.328
            // against players and 1.653 against other targets. With 1 stack the non-player
            // multiplier is about 1.218, and with none it is 1.0.
            multiplier = org.joml.Math.lerp(1.0f, 1.331f, KILLS.getOrDefault(player.getUUID(), 0) * 0.33f);
        } else {
            multiplier = org.joml.Math.lerp(1.0f, 1.66f, KILLS.getOrDefault(player.getUUID(), 0) * 0.33f);
        }
        float newDamage = event.getBaseAmount() * multiplier;
        event.setBaseAmount(newDamage);
    }
    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:rampage"))) return;
        UUID uuid = player.getUUID();
        // The timestamp is refreshed on every kill, even at the cap, so kills at full stacks still
        // put off decay.
        KILL_TIME.put(uuid, player.level().getGameTime());
        if(KILLS.getOrDefault(uuid, 0) < 3) {
            KILLS.put(uuid, KILLS.getOrDefault(uuid, 0) + 1);
            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.RAMPAGE, KILLS.getOrDefault(uuid, 0)), serverPlayer);
            }
        }
    }
    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:rampage"))) return;
        UUID uuid = player.getUUID();
        long currentTime = player.level().getGameTime();
        long lastKill = KILL_TIME.getOrDefault(uuid, 0L);
        float duration = 90;

        // Stacks decay one at a time once the duration has passed
        if(lastKill > 0 && currentTime - lastKill > duration) {
            // Above one stack, one stack is dropped and the timer restarts. After a last kill at
            // tick 1000 with 3 stacks, the count falls to 2 at tick 1091, to 1 at 1182, and is
            // cleared at 1273.
            if(KILLS.getOrDefault(uuid, 0) > 1) {
                KILL_TIME.put(uuid, currentTime);
                KILLS.put(uuid, KILLS.getOrDefault(uuid, 0) - 1);
                if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                    ModMessages.sendToPlayer(new SyncHudPacket(PerkType.RAMPAGE, KILLS.getOrDefault(uuid, 0)), serverPlayer);
                }
            } else {
                // At one stack, both map entries are removed instead of storing 0. lastKill then
                // reads 0, so the decay check stops firing.
                clearKillCount(player);
            }
        }
    }
    /**
     * Removes the player's stack count and timestamp, then on the server resets the HUD to NONE.
     */
    private static void clearKillCount(Player player) {
        UUID uuid = player.getUUID();
        KILLS.remove(uuid);
        KILL_TIME.remove(uuid);
        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
        }
    }
    /**
     * Drawing the gun discards all built-up stacks, so Rampage always starts from zero after a
     * switch.
     */
    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:rampage"))) return;
        clearKillCount(player);
    }
}
