/*
 * Grants a timed damage bonus to guns with the master attachment. A kill turns the bonus on and
 * stamps the time, hits while it is on deal 1.33 times base damage, and the tick handler turns it
 * off once more than 160 ticks have passed. State sits in two static UUID-keyed maps that are
 * cleared on logout.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class NoLandBeyondEvent {

    private static final Map<UUID, Boolean> master = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> masterTime = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:master")) {
            return;
        }

        // For example, a 15-damage hit becomes 19.95 while the bonus is active.
        if(master.getOrDefault(player.getUUID(), false)) {
            float multiplier = 1.33f;
            float newDamage = event.getBaseAmount() * multiplier;
            event.setBaseAmount(newDamage);
        }
    }

    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:master")) {
            return;
        }

        var uuid = player.getUUID();
        // Each kill restarts the window, even if the bonus is already on.
        master.put(uuid, true);
        masterTime.put(uuid, player.level().getGameTime());

        TaCZHelper.sendPerkMessage(player, PerkType.MASTER, 0);
    }
    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:master")) {
            return;
        }

        var currentTime = player.level().getGameTime();
        var masterStart = masterTime.getOrDefault(player.getUUID(), 0L);
        boolean isMaster = master.getOrDefault(player.getUUID(), false);
        // 8 * 20 = 160 ticks; the bonus ends on the first tick more than 160 ticks after the last
        // kill.
        float duration = 8 * 20;

        // The tick handler runs only while the attachment is present, so expiry is checked only
        // while that gun is being ticked.
        if (isMaster && (currentTime - masterStart) > duration) {
            master.remove(player.getUUID());
            masterTime.remove(player.getUUID());

            // A NONE perk message is sent only at expiry, not on every tick.
            TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
        }
    }

    public static void onPlayerLogout(UUID uuid) {
        master.remove(uuid);
        masterTime.remove(uuid);
    }
}
