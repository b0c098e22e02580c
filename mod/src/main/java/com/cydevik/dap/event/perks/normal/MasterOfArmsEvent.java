/*
 * Stacks a damage bonus of up to two levels per player. Each kill while any inventory gun carries
 * destiny:master_of_arms raises the level, gun hits with that attachment scale base damage by the
 * level, and the tick handler decays the level over time. Levels and last-kill times live in
 * static maps keyed by UUID, while the HUD flags in HudState are single static fields shared by
 * whichever player last changed them.
 */
package com.cydevik.dap.event.perks.normal;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.cydevik.dap.client.HudState;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class MasterOfArmsEvent {
    private static final Map<UUID, Integer> perkLevel = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> killTime = new ConcurrentHashMap<>();

    /**
     * Because of the inventory check, kills with any weapon count as long as some carried gun has
     * the attachment. At level 2, further kills neither raise the level nor refresh the timer.
     */
    public static void onKill(Player player, ItemStack gun) {
        if (TaCZHelper.hasGunWithAttachmentInInv(player, "destiny:master_of_arms") == null) return;

        UUID uuid = player.getUUID();

        if (perkLevel.getOrDefault(uuid, 0) < 2) {
            perkLevel.put(uuid, perkLevel.getOrDefault(uuid, 0) + 1);
            killTime.put(uuid, player.level().getGameTime());

            HudState.masterOfArms = true;
            HudState.masterOfArmsLvl = perkLevel.getOrDefault(uuid, 0);
        }
    }

    public static void onEntityHurtByGunEvent(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:master_of_arms")) return;

        UUID uuid = player.getUUID();
        int _perkLevel = perkLevel.getOrDefault(uuid, 0);

        // Using the level as the lerp factor yields 1 + 0.125 × level, which gives 1.0, 1.125 or
        // 1.25 for levels 0, 1 and 2.
        float damageMultiplier = org.joml.Math.lerp(1.0f, 1.125f, _perkLevel);
        float newDamage = event.getBaseAmount() * damageMultiplier;
        event.setBaseAmount(newDamage);
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (TaCZHelper.hasGunWithAttachmentInInv(player, "destiny:master_of_arms") == null) {
            if (HudState.masterOfArms) {
                HudState.masterOfArms = false;
                HudState.masterOfArmsLvl = 0;
            }
            return;
        }
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        UUID uuid = player.getUUID();
        int _perkLevel = perkLevel.getOrDefault(uuid, 0);
        long currentTime = player.level().getGameTime();
        long _killTime = killTime.getOrDefault(uuid, 0L);
        float duration_lvl1 = 140.0f;
        float duration_lvl2 = 80.0f;

        // Level 1 ends 140 ticks after the last kill. Level 2 falls to level 1 after 80 ticks and
        // restarts the timer, so a full decay from level 2 takes 80 + 140 = 220 ticks without
        // kills.
        if (_perkLevel == 1 && currentTime - _killTime >= duration_lvl1) {
            perkLevel.remove(uuid);
            killTime.remove(uuid);
            HudState.masterOfArms = false;
            HudState.masterOfArmsLvl = 0;
        } else if (_perkLevel >= 2 && currentTime - _killTime >= duration_lvl2) {
            perkLevel.put(uuid, 1);
            killTime.put(uuid, currentTime);
            HudState.masterOfArms = true;
            HudState.masterOfArmsLvl = 1;
        } else if (_perkLevel == 0 && HudState.masterOfArms) {
            HudState.masterOfArms = false;
            HudState.masterOfArmsLvl = 0;
        }
    }

    public static void onPlayerLogout(UUID uuid) {
        perkLevel.remove(uuid);
        killTime.remove(uuid);
    }
}
