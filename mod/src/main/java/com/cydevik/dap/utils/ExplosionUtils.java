/*
 * Static helpers that stage explosion-style hits: the explosion helpers each play the vanilla
 * explosion sound and raise an EXPLODE game event, spawn smoke and explosion particles only when
 * running on a ServerLevel, and can deal random splash damage to nearby living entities other than
 * the player and its allies. explosionDamage and necrochasmExplosion centre on a struck entity and
 * hurt it first, explosionEffect works from a bare position and can fling and hurt the player, and
 * summonLightning spawns a bolt server-side. Damage sources name the player as both direct and
 * causing entity.
 */
package com.cydevik.dap.utils;

import com.cydevik.dap.effect.ModEffects;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class ExplosionUtils {

    /**
     * Hurts the target with the full damage, then on the server spreads particles around its
     * mid-height and applies splash; small selects the quieter sound (volume 1, pitch 1 versus
     * 1.5, 1.2), 15 instead of 30 smoke puffs and 8 instead of 15 particleType particles.
     */
    public static void explosionDamage(LivingEntity entity, float damage, float splashMin, float splashMax,
                                       double range, Player player, ParticleOptions particleType, boolean small) {
        // One source object serves both the target and every splash victim, so all are credited to
        // the player.
        DamageSource explosionSource = entity.level().damageSources().explosion(player, player);

        entity.hurt(explosionSource, damage);

        Level level = entity.level();
        level.gameEvent(entity, GameEvent.EXPLODE, entity.position());


        if (small) {
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 1.0F, 1.0F);
        } else {
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 1.5F, 1.2F);
        }

        if (level instanceof ServerLevel serverLevel) {
            // The centre is raised by half the bounding-box height so particles burst around the
            // body rather than at its feet.
            Vec3 center = entity.position().add(0, entity.getBbHeight() / 2, 0);

            // Эффекты дыма (EXPLOSION) — стандартные
            if (small) {
                for (int i = 0; i < 15; i++) {
                    // Each offset lies in [-0.75, 0.75): nextDouble in [0,1) minus 0.5, times 1.5;
                    // e.g. 0.9 gives 0.6.
                    double offsetX = (level.random.nextDouble() - 0.5) * 1.5;
                    double offsetY = (level.random.nextDouble() - 0.5) * 1.5;
                    double offsetZ = (level.random.nextDouble() - 0.5) * 1.5;
                    // A count of 1 with zero spread and speed places each smoke particle exactly
                    // at its offset point.
                    serverLevel.sendParticles(ParticleTypes.SMOKE,
                            center.x + offsetX,
                            center.y + offsetY,
                            center.z + offsetZ,
                            1,
                            0, 0, 0,
                            0);
                }

                serverLevel.sendParticles(particleType,
                        center.x, center.y, center.z,
                        8,
                        0.5, 0.5, 0.5,
                        0.05F);
            } else {
                for (int i = 0; i < 30; i++) {
                    // Large blasts double the box: offsets fall in [-1.5, 1.5).
                    double offsetX = (level.random.nextDouble() - 0.5) * 3.0;
                    double offsetY = (level.random.nextDouble() - 0.5) * 3.0;
                    double offsetZ = (level.random.nextDouble() - 0.5) * 3.0;
                    serverLevel.sendParticles(ParticleTypes.SMOKE,
                            center.x + offsetX,
                            center.y + offsetY,
                            center.z + offsetZ,
                            1,
                            0, 0, 0,
                            0);
                }

                serverLevel.sendParticles(particleType,
                        center.x, center.y, center.z,
                        15,
                        0.5, 0.5, 0.5,
                        0.05F);
            }

            serverLevel.sendParticles(ParticleTypes.EXPLOSION,
                    center.x, center.y, center.z,
                    1,
                    0, 0, 0,
                    0.1F);

            // Splash runs only for a positive range, a positive minimum and a strictly larger
            // maximum, so equal bounds or a zero range disable it.
            if (range > 0 && splashMin > 0 && splashMax > splashMin) {
                // The search box is the target's bounding box grown by range on every side, so
                // reach is measured from its edges, not its centre.
                for (LivingEntity nearby : serverLevel.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(range))) {
                    if (nearby == entity || nearby == player || nearby.isAlliedTo(player)) continue;
                    // Uniform roll in [splashMin, splashMax): with 2 and 5 and Math.random() 0.4,
                    // damage is 2 + 0.4*3 = 3.2.
                    float explosionDamage = splashMin + (float) (Math.random() * (splashMax - splashMin));
                    nearby.hurt(explosionSource, explosionDamage);
                }
            }
        }
    }

    /**
     * Position-based variant: nothing is struck directly, the game event has no source entity, and
     * particles are fixed at 15 smoke, one explosion and 8 particleType with 0.3 spread.
     */
    public static void explosionEffect(Level level, Vec3 pos,
                                           float splashMin, float splashMax,
                                           double range, Player player,
                                           ParticleOptions particleType, boolean selfHurt) {

        level.playSound(null, pos.x, pos.y, pos.z,
                SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 1.0F, 1.2F);

        level.gameEvent(null, GameEvent.EXPLODE, pos);

        if (level instanceof ServerLevel serverLevel) {
            for (int i = 0; i < 15; i++) {
                double offsetX = (level.random.nextDouble() - 0.5) * 1.5;
                double offsetY = (level.random.nextDouble() - 0.5) * 1.5;
                double offsetZ = (level.random.nextDouble() - 0.5) * 1.5;
                serverLevel.sendParticles(ParticleTypes.SMOKE,
                        pos.x + offsetX,
                        pos.y + offsetY,
                        pos.z + offsetZ,
                        1,
                        0, 0, 0,
                        0);
            }

            serverLevel.sendParticles(ParticleTypes.EXPLOSION,
                    pos.x, pos.y, pos.z,
                    1,
                    0, 0, 0,
                    0.02);

            serverLevel.sendParticles(particleType,
                    pos.x, pos.y, pos.z,
                    8,
                    0.3, 0.3, 0.3,
                    0.05);

            if (range > 0 && splashMin > 0 && splashMax > splashMin) {
                // A cube of side 2*range centred on pos; range 4 gives an 8-block box.
                AABB detectionBox = new AABB(
                        pos.x - range, pos.y - range, pos.z - range,
                        pos.x + range, pos.y + range, pos.z + range
                );

                for (LivingEntity nearby : serverLevel.getEntitiesOfClass(LivingEntity.class, detectionBox)) {
                    // Each victim gets its own damage source built from its level, again crediting
                    // the player.
                    if (nearby != player && !nearby.isAlliedTo(player)) {
                        float explosionDamage = splashMin + (float) (Math.random() * (splashMax - splashMin));
                        nearby.hurt(nearby.level().damageSources().explosion(player, player), explosionDamage);
                    }
                    // The player is never splash-damaged above; with selfHurt it is instead flung
                    // and takes a flat 4 damage.
                    if (selfHurt && nearby == player) {
                        Vec3 inverseMotion = getInverseMotion(nearby);

                        nearby.setDeltaMovement(inverseMotion);
                        // hurtMarked flags the entity so the server syncs this velocity change to
                        // clients.
                        nearby.hurtMarked = true;
                        nearby.hurt(nearby.level().damageSources().explosion(player, player), 4.0F);
                    }
                }
            }
        }
    }

    /**
     * Fixed preset: splash of 1.5 to 2 damage within a cube reaching 4 blocks from pos.
     */
    public static void simpleExplosionEffect(Level level, Vec3 pos, Player player, ParticleOptions particleType, boolean selfHurt) {
        explosionEffect(level, pos, 1.5f, 2f, 4f, player, particleType, selfHurt);
    }

    /**
     * Pushes opposite the look direction, doubled, with 1.2 subtracted from y: looking level along
     * +x (1,0,0) gives (-2, -1.2, 0), while looking straight down (0,-1,0) gives (0, 0.8, 0).
     */
    private static @NotNull Vec3 getInverseMotion(LivingEntity nearby) {
        Vec3 lookAngle = nearby.getLookAngle();
        double power = 2.0;
        double upBoost = 1.2;

        return new Vec3(
                -lookAngle.x * power,
                -lookAngle.y * power - upBoost,
                -lookAngle.z * power
        );
    }

    public static void summonLightning(LivingEntity target) {
        // Client calls return at once; the instanceof check below then only guards the cast.
        if (target.level().isClientSide()) {
            return;
        }

        if (target.level() instanceof ServerLevel serverLevel) {
            LightningBolt lightningBolt = EntityType.LIGHTNING_BOLT.create(serverLevel);
            // create can return null, in which case no bolt is spawned.
            if (lightningBolt != null) {
                lightningBolt.moveTo(target.position());
                serverLevel.addFreshEntity(lightningBolt);
            }
        }
    }

    /**
     * Same flow as explosionDamage with small false, but with ENCHANTED_HIT particles, volume 1.0,
     * and splash victims who also get the corruption effect.
     */
    public static void necrochasmExplosion(LivingEntity entity, float damage, float splashMin, float splashMax,
                                           double range, Player player) {
        DamageSource explosionSource = entity.level().damageSources().explosion(player, player);
        entity.hurt(explosionSource, damage);
        Level level = entity.level();
        level.gameEvent(entity, GameEvent.EXPLODE, entity.position());
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 1.0F, 1.2F);

        if (level instanceof ServerLevel serverLevel) {
            Vec3 center = entity.position().add(0, entity.getBbHeight() / 2, 0);

            for (int i = 0; i < 30; i++) {
                double offsetX = (level.random.nextDouble() - 0.5) * 3.0;
                double offsetY = (level.random.nextDouble() - 0.5) * 3.0;
                double offsetZ = (level.random.nextDouble() - 0.5) * 3.0;
                serverLevel.sendParticles(ParticleTypes.SMOKE,
                        center.x + offsetX,
                        center.y + offsetY,
                        center.z + offsetZ,
                        1, 0, 0, 0, 0);
            }

            serverLevel.sendParticles(ParticleTypes.ENCHANTED_HIT,
                    center.x, center.y, center.z,
                    15, 0.5, 0.5, 0.5, 0.05F);

            serverLevel.sendParticles(ParticleTypes.EXPLOSION,
                    center.x, center.y, center.z,
                    1, 0, 0, 0, 0.1F);

            if (range > 0 && splashMin > 0 && splashMax > splashMin) {
                for (LivingEntity nearby : serverLevel.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(range))) {
                    if (nearby == entity || nearby == player || nearby.isAlliedTo(player)) continue;
                    float explosionDamage = splashMin + (float) (Math.random() * (splashMax - splashMin));
                    nearby.hurt(explosionSource, explosionDamage);

                    // The player is recorded as the source of the victim's effect before the
                    // effect is applied, linking the victim's UUID to the player's.
                    PotionSourceTracker.setSource(nearby.getUUID(), player.getUUID());
                    AmmoUtils.addPotionEffect(nearby, ModEffects.CORRUPTION_EFFECT.get(), 50, 0, true, true, true);
                }
            }
        }
    }
}
