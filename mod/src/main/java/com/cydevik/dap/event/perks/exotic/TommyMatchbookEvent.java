/*
 * Drives a heat counter for guns with the destiny:tommy_perk attachment. Each shot raises a
 * per-player round count up to 20, and the tick handler lets it fall back while the player holds
 * fire. At 20 rounds, hits deal extra damage and every further shot burns and hurts the shooter.
 * Every hit sets non-allied targets on fire, whatever the count. The count is shown through perk
 * messages, and drawing the gun or logging out resets it.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TommyMatchbookEvent {
    private static final Map<UUID, Integer> firedRounds = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> shotTime = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:tommy_perk")) return;

        // 20 is the cap that onGunFire enforces, so the bonus applies only at full count: a base
        // of 8 becomes 12 against a player or 16 against anything else.
        if (firedRounds.getOrDefault(player.getUUID(), 0) >= 20) {
            float damageMultiplier;
            if (target instanceof Player) {
                damageMultiplier = 1.5F;
            } else {
                damageMultiplier = 2.0F;
            }

            float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);
        }

        if (!target.isAlliedTo(player)) {
            AmmoHelper.igniteEntity(target, 2);
        }
    }

    public static void onGunFire(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:tommy_perk")) return;

        UUID uuid = player.getUUID();
        // The shot time is refreshed even at the cap, so steady fire at 20 keeps postponing decay.
        shotTime.put(uuid, player.level().getGameTime());
        int _firedRound = firedRounds.getOrDefault(uuid, 0);

        if (_firedRound < 20) {
            firedRounds.put(uuid, ++_firedRound);
            TaCZHelper.sendPerkMessage(player, PerkType.IGNITION_TRIGGER, _firedRound);
        } else {
            // Self-harm is skipped at 3 health or below; aiming costs 2.0 magic damage per shot,
            // firing without aiming 1.5.
            if (player.getHealth() > 3.0F) {
                player.igniteForSeconds(1.0F);
                if (TaCZHelper.isAiming(player)) {
                    player.hurt(player.level().damageSources().magic(), 2.0F);
                } else {
                    player.hurt(player.level().damageSources().magic(), 1.5F);
                }
            }
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:tommy_perk")) return;

        long currentTime = player.level().getGameTime();
        int _firedRound = firedRounds.getOrDefault(player.getUUID(), 0);
        long _shotTime = shotTime.getOrDefault(player.getUUID(), 0L);

        // The count drops one round once more than 15 ticks pass since the last shot or drop, and
        // resetting shotTime makes the next drop wait again; from 20 with no firing it reaches 0
        // after 20 drops of 16 ticks, 320 ticks in all.
        if (_firedRound > 0 && currentTime - _shotTime > 15) {
            firedRounds.put(player.getUUID(), _firedRound - 1);
            shotTime.put(player.getUUID(), player.level().getGameTime());
            // Reaching 0 sends the empty perk message instead of a count.
            if ((_firedRound - 1) < 1) {
                TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
            } else {
                TaCZHelper.sendPerkMessage(player, PerkType.IGNITION_TRIGGER, _firedRound - 1);
            }
        }
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        if (TaCZHelper.hasAttachment(gun, "destiny:tommy_perk")) {
            onPlayerLogout(player.getUUID());
            TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
        }
    }

    public static void onPlayerLogout(UUID uuid) {
        firedRounds.remove(uuid);
        shotTime.remove(uuid);
    }
}
