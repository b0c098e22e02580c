/*
 * Gives a gun carrying the zhalo perk attachment two effects on kills. A second kill within 30
 * game ticks of the first refills 18 rounds, and each kill has an even chance to shock living
 * entities around the victim. The kill handler and the tick handler share a per-player kill
 * counter and kill time, keyed by UUID. The tick handler drops the counter once more than 30 ticks
 * have passed, and drawing the gun or logging out clears both maps.
 */
package com.cydevik.dap.event.perks.exotic;

import com.cydevik.dap.init.ModParticles;
import com.cydevik.dap.init.ModSounds;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

public class ZhaloEvent {

    /**
     * Game time of the kill that started the current pair; the refilling kill does not update it.
     */
    private static final Map<UUID, Long> killTime = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> kills = new ConcurrentHashMap<>();

    public static void onKill(Player player, ItemStack gun, LivingEntity target) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:zhalo_perk")) return;

        UUID uuid = player.getUUID();

        // The counter only takes the values 0 or 1 here. A first kill stores 1 with the time, and
        // a second kill while it is still 1 removes it and pays out, so kills alternate.
        if (kills.getOrDefault(uuid, 0) < 1) {

            kills.put(uuid, kills.getOrDefault(uuid, 0) + 1);
            killTime.put(uuid, player.level().getGameTime());
        }

        else {

            kills.remove(uuid);
            AmmoHelper.addAmmo(gun, 18);
            TaCZHelper.playLocalSound(player, ModSounds.AMMO_RECEIVED.get(), 4f, 1f);
        }

        // This runs on every kill, whether or not ammo was paid out. nextFloat is in [0,1), so the
        // check passes about half the time, and a server level is needed for the entity search and
        // the particles.
        if (player.getRandom().nextFloat() <= 0.5f) {

            if (player.level() instanceof ServerLevel serverLevel) {

                // Inflate grows the victim's bounding box by 2.5 blocks on each side before the
                // search.
                AABB searchBox = target.getBoundingBox().inflate(2.5);
                List<LivingEntity> nearbyEntities = serverLevel.getEntitiesOfClass(LivingEntity.class, searchBox);
                for (LivingEntity nearby : nearbyEntities) {

                    // The shooter and anyone allied to them take no damage. The sound and particle
                    // burst below still run once per entity found, skipped ones included, and are
                    // always centred on the victim.
                    if (nearby != player && !nearby.isAlliedTo(player))
                        nearby.hurt(player.level().damageSources().lightningBolt(), 8f);

                    TaCZHelper.playLocalSound(player, ModSounds.ELECTRICITY.get(), 0.2f, 1f);
                    serverLevel.sendParticles(ModParticles.LIGHTNING_PARTICLE.get(),
                            target.getX(),
                            target.getY(0.5),
                            target.getZ(),
                            2,
                            0.3, 0.3, 0.3,
                            0.05);
                }
            }
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:zhalo_perk")) return;

        long currentTime = player.level().getGameTime();
        float duration = 30;

        UUID uuid = player.getUUID();

        if (kills.getOrDefault(uuid, 0) > 0) {
            // The count expires when more than 30 ticks have passed since the first kill: a kill
            // at tick 1000 keeps the count through tick 1030 and drops it at 1031.
            if (currentTime - killTime.getOrDefault(uuid, 0L) > duration) kills.remove(uuid);
        }
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:zhalo_perk")) return;
        onPlayerLogout(player.getUUID());
    }

    /**
     * Clears both maps for the player; onDrawGun also calls it, so switching to the gun starts a
     * fresh count.
     */
    public static void onPlayerLogout(UUID uuid) {

        kills.remove(uuid);
        killTime.remove(uuid);
    }
}
