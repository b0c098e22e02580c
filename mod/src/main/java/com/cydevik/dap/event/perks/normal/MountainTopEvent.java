/*
 * Adds explosions to the destiny:mountain_top gun. Every gun hit on a living target sets off a
 * normal explosion of 6.0 at the target. A bullet striking a block sets off a 2.5 explosion at the
 * hit point through the self-harm helper, with the shooter passed as both source arguments.
 */
package com.cydevik.dap.event.perks.normal;

import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.cydevik.dap.utils.ExplosionHelper;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class MountainTopEvent {
    public static void onEntityHurtByGun(Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.getGunId(gun).equals("destiny:mountain_top")) return;
        ExplosionHelper.explosionNormal(6.0f, target.position(), target, player);
    }

    public static void onAmmoHitBlock(AmmoHitBlockEvent event, Player player, ItemStack gun) {
        if (!TaCZHelper.getGunId(gun).equals("destiny:mountain_top")) return;
        Vec3 hitPos = event.getHitResult().getLocation();

        ExplosionHelper.explosionSelfHarm(2.5f, hitPos, player, player);
    }
}
