/*
 * Adds splash effects to guns with the explosive_payload attachment: a living target that is hit
 * becomes the centre of explosionDamage, and a round that strikes a block triggers explosionEffect
 * at the exact hit point. Each call passes the shooter and an element resolved from the gun's
 * displayed name.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.cydevik.dap.utils.ExplosionUtils;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class ExplosivePayloadEvent {
    public static void onEntityHurtByGun(Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:explosive_payload"))) return;

        // Entity hits splash over a 2.0 range with a damage value of 1.5; the closing flag is true
        // here but false for block hits.
        float damage = 1.5f;
        float splashMin = 0.5f;
        float splashMax = 1.5f;
        double range = 2.0;
        ExplosionUtils.explosionDamage(target, damage, splashMin, splashMax, range, player, TaCZHelper.getGunElement(gun.getDisplayName().getString()), true);
    }

    public static void onAmmoHitBlock(AmmoHitBlockEvent event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:explosive_payload"))) return;

        // A block hit has no entity, so the ray's hit location anchors the smaller 0.5-range
        // effect.
        Vec3 hitPos = event.getHitResult().getLocation();
        float splashMin = 0.5f;
        float splashMax = 2.0f;
        double range = 0.5;
        ExplosionUtils.explosionEffect(event.getLevel(), hitPos, splashMin, splashMax, range, player, TaCZHelper.getGunElement(gun.getDisplayName().getString()), false);
    }
}
