/*
 * Tracks a nanite count for guns that carry the destiny:corruption attachment. onEntityHurtByGun
 * adds 3 or 9 nanites on qualifying hits, writes the capped total into the target's persistent
 * data, deals bonus damage and records when the shooter last scored. onPlayerTick takes 9 away
 * once more than 180 ticks pass after that recorded shot. SpawnParticles damages and marks
 * non-allied living entities near a target. The counter and the timestamps are static, so every
 * player and target shares them.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OutbreakPrimeEvent {
    private static final Logger log = LoggerFactory.getLogger(OutbreakPrimeEvent.class);
    /**
     * Game time of each player's last qualifying hit; the entry is removed after one decay, so a
     * missing entry means no decay is pending.
     */
    private static final Map<UUID, Long> lastShotTime = new ConcurrentHashMap<>();
    /**
     * A single counter for all players and targets, held between 0 and 100 by the clamps below.
     */
    private static int currentNanites = 0;
    /**
     * The latest increment, which also sets how many bonus damage hits follow.
     */
    private static int nanitesOnDamage = 0;

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun, LivingEntity target) {
        if (gun.isEmpty()) {
            return;
        }

        IGun iGun = IGun.getIGunOrNull(gun);

        if (iGun == null) {
            return;
        }

        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:corruption"))) {
            return;
        }

        // Only every third round in the magazine releases nanites
        if ((iGun.getCurrentAmmoCount(gun) - 1) % 3 == 0) {
            // Reached with 1, 4, 7… rounds left; with 0 rounds Java's remainder of -1 is -1, so
            // nothing is added.
            if (event.isHeadShot()) {
                nanitesOnDamage = 9;
                currentNanites += nanitesOnDamage;

                log.info("NANITES x9: " + currentNanites);
            } else {
                nanitesOnDamage = 3;
                currentNanites += nanitesOnDamage;

                log.info("NANITES x3: " + currentNanites);
            }

            // The clamp comes after the addition, so 98 + 9 is stored as 100, while
            // nanitesOnDamage stays 9 and all nine bonus hits still land.
            if (currentNanites > 100) {
                currentNanites = 100;
            }

            // The shared running total is stored, not a count for this target alone.
            CompoundTag forgeData = target.getPersistentData();
            forgeData.putInt("NANITES", currentNanites);

            // One hit of 1.5 per nanite added, so a headshot deals 9 x 1.5 = 13.5 extra damage in
            // nine separate hits; each clears the hurt cooldown, which would reject the repeats.
            for (int i = 0; i < nanitesOnDamage; i++) {
                target.invulnerableTime = 0;
                target.hurt(target.level().damageSources().m_269264_(), 1.5f);
            }

            UUID playerId = player.getUUID();
            // Only qualifying hits refresh the timer, so other shots don't delay decay.
            lastShotTime.put(playerId, player.level().getGameTime());
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:corruption"))) {
            return;
        }

        UUID uuid = player.getUUID();
        long currentTime = player.level().getGameTime();
        long shotTime = lastShotTime.getOrDefault(uuid, 0L);

        // Zero means no shot is recorded. A shot at tick 1000 first decays at tick 1181. Removing
        // the entry limits each shot to one decay of 9.
        if (shotTime > 0 && currentTime - shotTime > 180) {
            currentNanites -= 9;

            lastShotTime.remove(uuid);

            if (currentNanites < 0) {
                currentNanites = 0;
            }
        }
    }

    public static void SpawnParticles(Entity target, Entity attacker) {
        Level level = target.level();

        if (level instanceof ServerLevel serverLevel) {
            // The search box is the target's box grown by 4 blocks on every side.
            for (LivingEntity nearby : serverLevel.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(4.0))) {
                if (nearby != target && !nearby.isAlliedTo(attacker)) {
                    nearby.hurt(level.damageSources().m_269264_(), 4.5f);

                    for (int i = 0; i < 15; i++) {
                        // A random angle and a radius of 0.5 to 0.8 place the particles on a ring
                        // around the entity's middle.
                        double angle = Math.random() * Math.PI * 2;
                        double radius = 0.5 + Math.random() * 0.3;

                        double offsetX = Math.cos(angle) * radius;
                        double offsetZ = Math.sin(angle) * radius;
                        double offsetY = Math.random() - 0.5;

                        // The target's height, not the nearby entity's, sets the ring's vertical
                        // centre.
                        Vec3 center = nearby.position().add(0, target.getBbHeight() / 2.0, 0);

                        // Count 1 with zero spread and zero speed puts each particle exactly at
                        // its computed point.
                        serverLevel.sendParticles(
                            ParticleTypes.f_123750_,
                            center.x + offsetX,
                            center.y + offsetY,
                            center.z + offsetZ,
                            1,
                            0, 0, 0,
                            0);
                    }
                }
            }
        }
    }
}
