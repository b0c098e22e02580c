/*
 * Implements a harmful status effect that runs every tick on the server. Each tick it emits a
 * particle around the carrier. Every 10 ticks it spreads itself to nearby living entities, then
 * burns the carrier for 1 point of fire damage and plays a sound. Spreading relies on
 * PotionSourceTracker: the carrier's recorded source UUID is copied to each new victim, so a chain
 * of infections keeps pointing at the same originator. This code skips the originator and, while
 * the originator is an online player, that player's allies.
 */
package com.cydevik.dap.effect;

import com.cydevik.dap.particles.ModParticles;
import com.cydevik.dap.utils.PotionSourceTracker;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

public class CorruptionEffect extends MobEffect {
    public CorruptionEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    @Override
    public boolean applyEffectTick(@NotNull LivingEntity livingEntity, int amplifier) {
        // Client-side ticks skip the whole body, so the cast to ServerLevel below is only reached
        // on the server.
        if (!livingEntity.level().isClientSide()) {

            ServerLevel serverLevel = (ServerLevel) livingEntity.level();

            // оригинальный источник
            UUID originalSourceUUID = PotionSourceTracker.getSource(livingEntity.getUUID());

            // One particle at mid-height, spread 0.2/0.1/0.2 around the centre with speed 0.025,
            // on every tick the effect is active.
            serverLevel.sendParticles(ModParticles.CORRUPTION_PARTICLE.get(), livingEntity.getX(), livingEntity.getY(0.5), livingEntity.getZ(), 1, 0.2, 0.1, 0.2, 0.025);
            // tickCount is the entity's own age, so different carriers spread, burn and play the
            // sound on different phases of the 10-tick cycle.
            if (livingEntity.tickCount % 10 == 0) {
                // Ищем всех сущностей в радиусе 3 блоков
                AABB boundingBox = livingEntity.getBoundingBox().inflate(3.0);
                // The filter drops the carrier itself so it is not reapplied to its own source of
                // spread.
                List<LivingEntity> nearbyEntities = livingEntity.level().getEntitiesOfClass(
                        LivingEntity.class,
                        boundingBox,
                        e -> e != livingEntity
                );

                // Применяем эффект с тем же уровнем к найденным сущностям
                for (LivingEntity entity : nearbyEntities) {

                    // если нет источника
                    if (originalSourceUUID == null) {
                        // With no recorded source the method returns false before any damage,
                        // sound or super call; this is only reached on a 10-tick boundary with at
                        // least one entity nearby, so a sourceless carrier with no neighbours
                        // still takes the fire damage.
                        return false;
                    }

                    // Не применяем к игроку источника
                    if (entity.getUUID().equals(originalSourceUUID)) {
                        continue;
                    }

                    // Не применяем к союзникам источника
                    LivingEntity source = serverLevel.getPlayerByUUID(originalSourceUUID);
                    // getPlayerByUUID finds only players in this level, so when the source is a
                    // mob or has left, source is null and no allies are excluded.
                    if (source != null && entity.isAlliedTo(source)) {
                        continue;
                    }

                    // цель наследует оригинальный источник
                    PotionSourceTracker.setSource(entity.getUUID(), originalSourceUUID);

                    // Each application lasts 50 ticks at the carrier's amplifier; a victim that
                    // stays in range gets a new application every 10 ticks.
                    entity.addEffect(new MobEffectInstance(ModEffects.CORRUPTION_EFFECT, 50, amplifier));
                }

                // 1.0 in-fire damage every 10 ticks, which is 2.0 per second at 20 ticks per
                // second.
                livingEntity.hurt(livingEntity.damageSources().inFire(), 1.0f);

                livingEntity.level().playSound(null, livingEntity.getX(), livingEntity.getY(), livingEntity.getZ(),
                        SoundEvents.PLAYER_HURT_ON_FIRE, SoundSource.PLAYERS, 1f, 0.55f);
            }
        }

        super.applyEffectTick(livingEntity, amplifier);
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Returning true for every duration and amplifier makes applyEffectTick run each tick,
        // which the per-tick particle and the tickCount % 10 check depend on.
        return true;
    }
}
