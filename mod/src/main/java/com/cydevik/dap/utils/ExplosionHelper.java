/*
 * Server-side area effects for gun hits: explosions, a corruption-spreading blast, a fire blast
 * and lightning. The explosion wrappers feed explosionCustom, and IgniteCustomDmg feeds
 * igniteCustom; both need an item in the player's main hand, center on the target's mid-height
 * unless the target is the player, send particles and a sound, emit an explode game event, then
 * hurt living entities in a cube of half-width radius, skipping the player and allies. Damage
 * falls off as base / (squared distance + 1). Only entities are affected; no blocks are broken.
 */
package com.cydevik.dap.utils;

import com.cydevik.dap.init.ModEffects;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ExplosionHelper {

    // Explosion that also hurts and knocks back the player
    public static void explosionSelfHarm(float radius, Vec3 hitPos, LivingEntity target, Player player) {
        // Base damage 95; selfHurt true also knocks back and hurts the player when the player
        // stands inside the blast cube. FLAME tells explosionCustom to use the gun's element
        // particle.
        explosionCustom(true, ParticleTypes.FLAME, radius, hitPos, target, player, 95);
    }

    // Standard explosion
    public static void explosionNormal(float radius, Vec3 hitPos, LivingEntity target, Player player) {
        // Same as explosionSelfHarm with 95 damage but without the self-knockback branch.
        explosionCustom(false, ParticleTypes.FLAME, radius, hitPos, target, player, 95);
    }

    // Custom explosion
    public static void explosionCustomDmg(float radius, Vec3 hitPos, LivingEntity target, Player player, float damage) {
        // Like explosionNormal with the base damage chosen by the caller.
        explosionCustom(false, ParticleTypes.FLAME, radius, hitPos, target, player, damage);
    }

    // Body explosion that spreads corruption
    public static void NecroExplosion(float radius, LivingEntity target, Player player) {
        Level level = player.level();
        // Centered at half the target's bounding-box height, with no hitPos parameter to override
        // it.
        Vec3 hitCenter = target.position().add(0.0, target.getBbHeight() / 2.0F, 0.0);

        // All effects happen only on a server level, where sendParticles and playSound with a null
        // player reach every nearby client.
        if (!level.isClientSide() && level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.EXPLOSION,
                    hitCenter.x, hitCenter.y, hitCenter.z,
                    1,
                    0.1, 0.1, 0.1,
                    0.0);

            serverLevel.sendParticles(ParticleTypes.ENCHANTED_HIT,
                    hitCenter.x, hitCenter.y, hitCenter.z,
                    8,
                    0.5, 0.5, 0.5,
                    0.05F);

            // The pitch is (1 + (a - b) * 0.2) * 0.7 with a, b in [0, 1), so it falls between 0.56
            // and 0.84.
            level.playSound(null, hitCenter.x, hitCenter.y, hitCenter.z,
                    SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS,
                    4.0F, (1.0F + (level.random.nextFloat() - level.random.nextFloat()) * 0.2F) * 0.7F);

            // The explode game event lets vibration listeners such as sculk sensors react.
            level.gameEvent(player, GameEvent.EXPLODE, hitCenter);

            // A cube, not a sphere: its corners reach radius times the square root of three.
            AABB damageArea = new AABB(
                    hitCenter.x - radius, hitCenter.y - radius, hitCenter.z - radius,
                    hitCenter.x + radius, hitCenter.y + radius, hitCenter.z + radius
            );

            List<LivingEntity> entities = serverLevel.getEntitiesOfClass(LivingEntity.class, damageArea);

            // Skips the target itself, the player and the player's allies; every other entity
            // takes 20 / (d² + 1), with d measured from the target. Example: 3 blocks away gives
            // 20 / 10 = 2.0.
            for (LivingEntity nearby : entities) {
                if (nearby == target) {
                } else if (nearby == player || nearby.isAlliedTo(player)) {
                } else {
                    double distance = target.distanceToSqr(nearby);
                    float damage = (float) (20 / (distance + 1));

                    nearby.hurt(level.damageSources().explosion(nearby, player), damage);
                    // Both UUIDs go to PotionSourceTracker before the corruption is applied; the
                    // effect lasts 50 ticks at amplifier 0, ambient, visible and with an icon.
                    PotionSourceTracker.setSource(nearby.getUUID(), player.getUUID());
                    AmmoHelper.addPotionEffect(nearby, ModEffects.CORRUPTION,50,0,true,true,true);
                }
            }
        }
    }

    // Ignite Custom damage explosion
    public static void IgniteCustomDmg(float radius, Vec3 hitPos, LivingEntity target, Player player, float damage) {
        // Plain alias that forwards every argument to igniteCustom.
        igniteCustom(radius, hitPos, target, player, damage);
    }

    /**
     * Same flow as explosionCustom but with lava particles and a firework sound; the target is
     * hurt too, and each entity hurt is set to burn for 80 ticks.
     */
    public static void igniteCustom(float radius, Vec3 hitPos, LivingEntity target, Player player, float damage) {
        ItemStack gun = player.getMainHandItem();
        if (gun.isEmpty()) return;

        Level level = player.level();
        // When the target is the player, the caller's hitPos is kept as the center; otherwise the
        // blast recenters on the target's mid-height.
        if (!target.is(player)) {
            hitPos = target.position().add(0.0, target.getBbHeight() / 2.0F, 0.0);
        }

        if (!level.isClientSide() && level instanceof ServerLevel serverLevel) {

            serverLevel.sendParticles(ParticleTypes.LAVA,
                    hitPos.x, hitPos.y, hitPos.z,
                    8,
                    0.5, 0.5, 0.5,
                    0.025F);

            level.playSound(null, hitPos.x, hitPos.y, hitPos.z,
                    SoundEvents.FIREWORK_ROCKET_TWINKLE_FAR, SoundSource.BLOCKS,
                    4.0F, (1.0F + (level.random.nextFloat() - level.random.nextFloat()) * 0.2F) * 0.7F);

            level.gameEvent(player, GameEvent.EXPLODE, hitPos);

            AABB damageArea = new AABB(
                    hitPos.x - radius, hitPos.y - radius, hitPos.z - radius,
                    hitPos.x + radius, hitPos.y + radius, hitPos.z + radius
            );

            List<LivingEntity> entities = serverLevel.getEntitiesOfClass(LivingEntity.class, damageArea);

            for (LivingEntity nearby : entities) {
                if (nearby == player || nearby.isAlliedTo(player)) {
                } else {
                    double distance = target.distanceToSqr(nearby);

                    // With the player as target, the distance from the target would be the
                    // distance from the shooter, so it is measured from hitPos instead. Example:
                    // damage 10 at 2 blocks gives 10 / 5 = 2.0.
                    if (target == player) distance = nearby.distanceToSqr(hitPos);

                    float finalDamage = (float) (damage / (distance + 1));

                    nearby.hurt(nearby.level().damageSources().explosion(player, player), finalDamage);
                    int fireTicks = 4 * 20;
                    // setRemainingFireTicks overwrites any longer burn already on the entity
                    // rather than adding to it.
                    nearby.setRemainingFireTicks(fireTicks);
                }
            }
        }
    }

    public static void explosionCustom(boolean selfHurt, ParticleOptions particleOptions, float radius, Vec3 hitPos, LivingEntity target, Player player, float damage) {
        // Returns early with an empty main hand; the gun stack is needed for the particle lookup
        // below.
        ItemStack gun = player.getMainHandItem();
        if (gun.isEmpty()) return;

        Level level = player.level();
        if (!target.is(player)) {
            hitPos = target.position().add(0.0, target.getBbHeight() / 2.0F, 0.0);
        }

        if (!level.isClientSide() && level instanceof ServerLevel serverLevel) {

            serverLevel.sendParticles(ParticleTypes.EXPLOSION,
                    hitPos.x, hitPos.y, hitPos.z,
                    1,
                    0.1, 0.1, 0.1,
                    0.0);

            // A reference comparison, so only the FLAME constant triggers the swap to the particle
            // TaCZHelper.getGunElement picks from the gun's display name.
            if (particleOptions == ParticleTypes.FLAME) {
                particleOptions = TaCZHelper.getGunElement(gun.getDisplayName().getString());
            }

            serverLevel.sendParticles(particleOptions,
                    hitPos.x, hitPos.y, hitPos.z,
                    8,
                    0.5, 0.5, 0.5,
                    0.05F);

            level.playSound(null, hitPos.x, hitPos.y, hitPos.z,
                    SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS,
                    4.0F, (1.0F + (level.random.nextFloat() - level.random.nextFloat()) * 0.2F) * 0.7F);

            level.gameEvent(player, GameEvent.EXPLODE, hitPos);

            AABB damageArea = new AABB(
                    hitPos.x - radius, hitPos.y - radius, hitPos.z - radius,
                    hitPos.x + radius, hitPos.y + radius, hitPos.z + radius
            );

            List<LivingEntity> entities = serverLevel.getEntitiesOfClass(LivingEntity.class, damageArea);

            for (LivingEntity nearby : entities) {
                // The target is not skipped here: at distance 0 it takes the full base damage.
                if (nearby == player || nearby.isAlliedTo(player)) {
                } else {
                    double distance = target.distanceToSqr(nearby);

                    if (target == player) distance = nearby.distanceToSqr(hitPos);

                    // Example: damage 95 with an entity 4 blocks from the target gives 95 / (16 +
                    // 1), about 5.59.
                    float finalDamage = (float) (damage / (distance + 1));

                    nearby.hurt(nearby.level().damageSources().explosion(player, player), finalDamage);
                }
                // The self-harm runs only if the player was found inside the cube, since it sits
                // in the loop over entities there; it throws the player back and deals a flat 4.
                if (selfHurt) {
                    if (nearby == player) {
                        Vec3 inverseMotion = getInverseMotion(nearby);
                        nearby.setDeltaMovement(inverseMotion);
                        // hurtMarked makes the server send the new velocity to the client, which
                        // would otherwise not see the knockback.
                        nearby.hurtMarked = true;

                        nearby.hurt(nearby.level().damageSources().explosion(player, player), 4.0F);
                    }
                }
            }
        }
    }

    /**
     * Reverses the look vector, scales it by 2 and subtracts 1.2 from Y. Example: looking straight
     * down, (0, -1, 0), gives (0, 0.8, 0); looking level along +Z gives (0, -1.2, -2).
     */
    private static Vec3 getInverseMotion(LivingEntity nearby) {
        Vec3 lookAngle = nearby.getLookAngle();

        double power = 2.0;
        double upBoost = 1.2;

        double inverseX = -lookAngle.x * power;
        double inverseY = -lookAngle.y * power;
        double inverseZ = -lookAngle.z * power;

        return new Vec3(inverseX, inverseY - upBoost, inverseZ);
    }

    /**
     * Spawns a lightning bolt at the target's feet on the server only; create can return null, and
     * then nothing spawns.
     */
    public static void summonLightning(LivingEntity target) {
        if (!target.level().isClientSide() && target.level() instanceof ServerLevel serverLevel) {

            LightningBolt lightningBolt = EntityType.LIGHTNING_BOLT.create(serverLevel);

            if (lightningBolt != null) {
                lightningBolt.moveTo(target.position());

                serverLevel.addFreshEntity(lightningBolt);
            }
        }
    }
}
