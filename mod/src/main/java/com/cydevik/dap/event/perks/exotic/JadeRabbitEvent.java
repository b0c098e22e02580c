/*
 * Rewards body shots followed by a headshot on a gun carrying the jade rabbit perk. Each body hit
 * on the same target adds one to a per-player count, capped at 5, and sends a message showing it.
 * The next headshot multiplies damage according to that count, returns that many rounds to the
 * magazine and clears the count. Switching to another target clears the count, drawing the gun
 * clears both count and target, and reloading clears only the count.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.init.ModSounds;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class JadeRabbitEvent {

    /**
     * Player UUID to the UUID of the entity it last hit; a new target resets the body-hit count.
     */
    private static final Map<UUID, UUID> lastTarget = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> bodyHits = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:jade_rabbit_perk")) return;
        UUID uuid = player.getUUID();
        // The first hit only records the target, so the mismatch check below passes and the count
        // is kept.
        if (!lastTarget.containsKey(uuid)) {
            lastTarget.put(uuid, target.getUUID());
        }
        UUID previousTarget = lastTarget.get(player.getUUID());
        if (previousTarget != null && !previousTarget.equals(target.getUUID())) {
            lastTarget.put(uuid, target.getUUID());
            bodyHits.remove(uuid);
        }
        int bodyHitCount = bodyHits.getOrDefault(uuid, 0);

        if (event.isHeadShot()) {
            float damageMultiplier;
            // A count above 4 can only be 5, the cap, which gets 1.5 instead of the lerp's top
            // value of 1.25.
            if (bodyHitCount > 4) {
                damageMultiplier = 1.5f;
            } else {
                float minMultiplier = 1f;
                float maxMultiplier = 1.25f;
                float step = 0.25f;
                // Counts 0 to 4 give 1.0, 1.0625, 1.125, 1.1875 and 1.25.
                damageMultiplier = org.joml.Math.lerp(minMultiplier, maxMultiplier, bodyHitCount * step);
            }
            float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);
            if (bodyHitCount > 0) {
                // Example: three body hits and then a headshot refund three rounds; a headshot
                // with no body hits refunds nothing and plays no sound.
                AmmoHelper.addAmmo(gun, bodyHitCount);
                TaCZHelper.playLocalSound(player, ModSounds.AMMO_RECEIVED.get(), 4f, 1f);
            }
            bodyHits.remove(uuid);
            TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
        } else {
            // At 5, further body hits change nothing and send no message.
            if (bodyHitCount < 5) {
                bodyHits.put(uuid, ++bodyHitCount);
                TaCZHelper.sendPerkMessage(player, PerkType.FATE_OF_ALL_FOOLS, bodyHitCount);
            }
        }
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:jade_rabbit_perk")) return;
        bodyHits.remove(player.getUUID());
        lastTarget.remove(player.getUUID());
        TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
    }

    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:jade_rabbit_perk")) return;
        // The target is kept, so hits after the reload still count against the same entity.
        bodyHits.remove(player.getUUID());
        TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
    }

    public static void onPlayerLogout(UUID uuid) {
        bodyHits.remove(uuid);
        lastTarget.remove(uuid);
    }
}
