/*
 * Grants a short damage bonus after each kill made with a gun carrying the crowd_control
 * attachment. The kill handler records the kill time and switches the player's flag on. The hurt
 * handler multiplies damage while the flag is on, and the tick handler turns it off once 60 ticks
 * have passed since the last kill. State lives in per-player maps rather than on the item, and
 * each change is sent to the client HUD.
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CrowdControlEvent {

    /**
     * Public, so code outside this class can read or change whether a player's bonus is active;
     * the entry is keyed by player UUID.
     */
    public static final Map<UUID, Boolean> crowdControlActive = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastKillTime = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:crowd_control"))) return;

        if (crowdControlActive.getOrDefault(player.getUUID(), false)) {
            // A 15% increase on every hit while active, headshot or not: 20 base damage becomes
            // 23.
            float damageMultiplier = 1.15f;
            // Scale the event's base damage by the multiplier
            float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);
        }
    }

    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:crowd_control"))) return;

        // Each kill overwrites the time, so chained kills keep extending the 60-tick window from
        // the most recent one.
        lastKillTime.put(player.getUUID(), player.level().getGameTime());
        crowdControlActive.put(player.getUUID(), true);

        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.CROWD_CONTROL, 0), serverPlayer);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:crowd_control"))) return;

        long currentTime = player.level().getGameTime();

        float duration = 60f;

        long lastKill = lastKillTime.getOrDefault(player.getUUID(), 0L);

        // A missing entry defaults to 0, which the lastKill > 0 guard treats as no recorded kill.
        // With a kill at game time 500, the bonus ends on the first tick at 561 or later.
        if (crowdControlActive.getOrDefault(player.getUUID(), false) && lastKill > 0L && currentTime - lastKill > duration) {
            crowdControlActive.put(player.getUUID(), false);

            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
            }
        }
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:crowd_control"))) return;

        crowdControlActive.remove(player.getUUID());
        lastKillTime.remove(player.getUUID());

        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
        }
    }
}
