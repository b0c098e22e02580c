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
     * Hits the entity directly, then splash-damages living things in range except the entity, the
     * player and the player's allies.
     */
    public static void explosionDamage(LivingEntity entity, float damage, float splashMin, float splashMax,
                                       double range, Player player, ParticleOptions particleType, boolean small) {
        // The player is both the direct and the causing source, so kills and aggro credit the
        // player.
        DamageSource explosionSource = entity.m_9236_().m_269111_().m_269036_(player, player);

        entity.m_6469_(explosionSource, damage);

        Level level = entity.m_9236_();
        level.m_220400_(entity, GameEvent.f_157812_, entity.m_20182_());


        if (small) {
            level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    SoundEvents.f_11913_, SoundSource.BLOCKS, 1.0F, 1.0F);
        } else {
            entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    SoundEvents.f_11913_, SoundSource.BLOCKS, 1.5F, 1.2F);
        }

        if (level instanceof ServerLevel serverLevel) {
            // Effects centre on mid-height of the entity instead of its feet.
            Vec3 center = entity.m_20182_().m_82520_(0, entity.m_20206_() / 2, 0);

            // Эффекты дыма (EXPLOSION) — стандартные
            if (small) {
                for (int i = 0; i < 15; i++) {
                    // Offsets fall in -0.75 to 0.75 per axis; the large branch uses -1.5 to 1.5.
                    double offsetX = (level.f_46441_.m_188500_() - 0.5) * 1.5;
                    double offsetY = (level.f_46441_.m_188500_() - 0.5) * 1.5;
                    double offsetZ = (level.f_46441_.m_188500_() - 0.5) * 1.5;
                    serverLevel.m_8767_(ParticleTypes.f_123762_,
                            center.f_82479_ + offsetX,
                            center.f_82480_ + offsetY,
                            center.f_82481_ + offsetZ,
                            1,
                            0, 0, 0,
                            0);
                }

                serverLevel.m_8767_(particleType,
                        center.f_82479_, center.f_82480_, center.f_82481_,
                        8,
                        0.5, 0.5, 0.5,
                        0.05F);
            } else {
                for (int i = 0; i < 30; i++) {
                    double offsetX = (level.f_46441_.m_188500_() - 0.5) * 3.0;
                    double offsetY = (level.f_46441_.m_188500_() - 0.5) * 3.0;
                    double offsetZ = (level.f_46441_.m_188500_() - 0.5) * 3.0;
                    serverLevel.m_8767_(ParticleTypes.f_123762_,
                            center.f_82479_ + offsetX,
                            center.f_82480_ + offsetY,
                            center.f_82481_ + offsetZ,
                            1,
                            0, 0, 0,
                            0);
                }

                serverLevel.m_8767_(particleType,
                        center.f_82479_, center.f_82480_, center.f_82481_,
                        15,
                        0.5, 0.5, 0.5,
                        0.05F);
            }

            serverLevel.m_8767_(ParticleTypes.f_123813_,
                    center.f_82479_, center.f_82480_, center.f_82481_,
                    1,
                    0, 0, 0,
                    0.1F);

            // Splash runs only with a positive range and a real damage span; splashMax equal to
            // splashMin turns it off.
            if (range > 0 && splashMin > 0 && splashMax > splashMin) {
                for (LivingEntity nearby : serverLevel.m_45976_(LivingEntity.class, entity.m_20191_().m_82400_(range))) {
                    if (nearby == entity || nearby == player || nearby.m_7307_(player)) continue;
                    // Splash damage is uniform in [splashMin, splashMax), e.g. 1.5 to 2 gives 1.5
                    // up to just under 2.
                    float explosionDamage = splashMin + (float) (Math.random() * (splashMax - splashMin));
                    nearby.m_6469_(explosionSource, explosionDamage);
                }
            }
        }
    }

    /**
     * Explosion at a point with no direct target; all damage comes from splash around pos.
     */
    public static void explosionEffect(Level level, Vec3 pos,
                                           float splashMin, float splashMax,
                                           double range, Player player,
                                           ParticleOptions particleType, boolean selfHurt) {

        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                SoundEvents.f_11913_, SoundSource.BLOCKS, 1.0F, 1.2F);

        level.m_220400_(null, GameEvent.f_157812_, pos);

        if (level instanceof ServerLevel serverLevel) {
            for (int i = 0; i < 15; i++) {
                double offsetX = (level.f_46441_.m_188500_() - 0.5) * 1.5;
                double offsetY = (level.f_46441_.m_188500_() - 0.5) * 1.5;
                double offsetZ = (level.f_46441_.m_188500_() - 0.5) * 1.5;
                serverLevel.m_8767_(ParticleTypes.f_123762_,
                        pos.f_82479_ + offsetX,
                        pos.f_82480_ + offsetY,
                        pos.f_82481_ + offsetZ,
                        1,
                        0, 0, 0,
                        0);
            }

            serverLevel.m_8767_(ParticleTypes.f_123813_,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    1,
                    0, 0, 0,
                    0.02);

            serverLevel.m_8767_(particleType,
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    8,
                    0.3, 0.3, 0.3,
                    0.05);

            if (range > 0 && splashMin > 0 && splashMax > splashMin) {
                // A cube with half-width range around pos, not a sphere, so corners reach about
                // 1.7 times range.
                AABB detectionBox = new AABB(
                        pos.f_82479_ - range, pos.f_82480_ - range, pos.f_82481_ - range,
                        pos.f_82479_ + range, pos.f_82480_ + range, pos.f_82481_ + range
                );

                for (LivingEntity nearby : serverLevel.m_45976_(LivingEntity.class, detectionBox)) {
                    if (nearby != player && !nearby.m_7307_(player)) {
                        float explosionDamage = splashMin + (float) (Math.random() * (splashMax - splashMin));
                        nearby.m_6469_(nearby.m_9236_().m_269111_().m_269036_(player, player), explosionDamage);
                    }
                    // The player is never splash-damaged, only thrown back and hit for a fixed 4
                    // when selfHurt is set.
                    if (selfHurt && nearby == player) {
                        Vec3 inverseMotion = getInverseMotion(nearby);

                        nearby.m_20256_(inverseMotion);
                        // Marks velocity as changed so the new motion is sent to the client.
                        nearby.f_19864_ = true;
                        nearby.m_6469_(nearby.m_9236_().m_269111_().m_269036_(player, player), 4.0F);
                    }
                }
            }
        }
    }

    public static void simpleExplosionEffect(Level level, Vec3 pos, Player player, ParticleOptions particleType, boolean selfHurt) {
        // Defaults: 1.5 to 2 splash damage within 4 blocks.
        explosionEffect(level, pos, 1.5f, 2f, 4f, player, particleType, selfHurt);
    }

    /**
     * Points against the look direction, scaled by 2, with an extra 1.2 downward.
     */
    private static @NotNull Vec3 getInverseMotion(LivingEntity nearby) {
        Vec3 lookAngle = nearby.m_20154_();
        double power = 2.0;
        double upBoost = 1.2;

        Vec3 inverseMotion = new Vec3(
                -lookAngle.f_82479_ * power,
                -lookAngle.f_82480_ * power - upBoost,
                -lookAngle.f_82481_ * power
        );
        return inverseMotion;
    }

    public static void summonLightning(LivingEntity target) {
        // Lightning is spawned only on the server; client calls do nothing.
        if (target.m_9236_().m_5776_()) {
            return;
        }

        if (target.m_9236_() instanceof ServerLevel serverLevel) {
            LightningBolt lightningBolt = EntityType.f_20465_.m_20615_(serverLevel);
            if (lightningBolt != null) {
                lightningBolt.m_20219_(target.m_20182_());
                serverLevel.m_7967_(lightningBolt);
            }
        }
    }

    /**
     * Same as the large explosionDamage, but each splashed entity also gets Corruption for 50
     * ticks, credited to the player.
     */
    public static void necrochasmExplosion(LivingEntity entity, float damage, float splashMin, float splashMax,
                                           double range, Player player) {
        DamageSource explosionSource = entity.m_9236_().m_269111_().m_269036_(player, player);
        entity.m_6469_(explosionSource, damage);
        Level level = entity.m_9236_();
        level.m_220400_(entity, GameEvent.f_157812_, entity.m_20182_());
        entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_11913_, SoundSource.BLOCKS, 1.0F, 1.2F);

        if (level instanceof ServerLevel serverLevel) {
            Vec3 center = entity.m_20182_().m_82520_(0, entity.m_20206_() / 2, 0);

            for (int i = 0; i < 30; i++) {
                double offsetX = (level.f_46441_.m_188500_() - 0.5) * 3.0;
                double offsetY = (level.f_46441_.m_188500_() - 0.5) * 3.0;
                double offsetZ = (level.f_46441_.m_188500_() - 0.5) * 3.0;
                serverLevel.m_8767_(ParticleTypes.f_123762_,
                        center.f_82479_ + offsetX,
                        center.f_82480_ + offsetY,
                        center.f_82481_ + offsetZ,
                        1, 0, 0, 0, 0);
            }

            serverLevel.m_8767_(ParticleTypes.f_123808_,
                    center.f_82479_, center.f_82480_, center.f_82481_,
                    15, 0.5, 0.5, 0.5, 0.05F);

            serverLevel.m_8767_(ParticleTypes.f_123813_,
                    center.f_82479_, center.f_82480_, center.f_82481_,
                    1, 0, 0, 0, 0.1F);

            if (range > 0 && splashMin > 0 && splashMax > splashMin) {
                for (LivingEntity nearby : serverLevel.m_45976_(LivingEntity.class, entity.m_20191_().m_82400_(range))) {
                    if (nearby == entity || nearby == player || nearby.m_7307_(player)) continue;
                    float explosionDamage = splashMin + (float) (Math.random() * (splashMax - splashMin));
                    nearby.m_6469_(explosionSource, explosionDamage);

                    // The source is recorded before the effect is applied so the effect can credit
                    // the player.
                    PotionSourceTracker.setSource(nearby.m_20148_(), player.m_20148_());
                    AmmoUtils.addPotionEffect(nearby, ModEffects.CORRUPTION_EFFECT.get(), 50, 0, true, true, true);
                }
            }
        }
    }
}
