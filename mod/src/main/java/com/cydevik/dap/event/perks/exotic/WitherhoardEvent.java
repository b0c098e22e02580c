/*
 * Leaves damaging sculk-soul clouds for guns with the destiny:witherhoard_perk attachment. An
 * entity hit places two clouds and a small explosion at the target, and a block hit places one
 * cloud at the impact point.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.cydevik.dap.utils.ExplosionHelper;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class WitherhoardEvent {

    public static void onEntityHurtByGun(Player player, ItemStack gun, LivingEntity target) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:witherhoard_perk")){
            return;
        }

        // Two clouds are stacked at the target, one on each side of the explosion. The explosion
        // is given the shooter's position, which explosionCustom replaces with the target's.
        spawnCloudEffect(target.position(), player);
        ExplosionHelper.explosionCustom(false, ParticleTypes.SCULK_SOUL,2,player.position(), target, player, 9);
        spawnCloudEffect(target.position(), player);
    }

    public static void onAmmoHitBlock(AmmoHitBlockEvent event, Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:witherhoard_perk")){
            return;
        }

        spawnCloudEffect(event.getHitResult().getLocation(), player);
    }

    private static void spawnCloudEffect(Vec3 hitPos, Player player) {
        Level level = player.level();

        // The cloud sits 0.1 above the hit point. Its radius stays 2.5 because it shrinks neither
        // on use nor per tick, and it waits 7 ticks before acting and lasts 100.
        AreaEffectCloud cloud = new AreaEffectCloud(level, hitPos.x, hitPos.y + 0.1, hitPos.z);

        // The shooter is set as the cloud's owner.
        cloud.setOwner(player);
        cloud.setRadius(2.5f);
        cloud.setRadiusOnUse(0f);
        cloud.setRadiusPerTick(0f);
        cloud.setWaitTime(7);
        cloud.setDuration(100);
        cloud.setParticle(ParticleTypes.SCULK_SOUL);

        // Instant damage at amplifier 1, which is level II; for an instant effect the 1-tick
        // duration does not matter.
        cloud.addEffect(new MobEffectInstance(MobEffects.HARM, 1, 1));

        level.addFreshEntity(cloud);
    }
}
