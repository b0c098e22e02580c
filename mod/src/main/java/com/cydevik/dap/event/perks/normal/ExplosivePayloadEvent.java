/*
 * Makes guns with the explosive-payload attachment set off an explosion through ExplosionHelper
 * wherever a round lands, either on an entity it hurts or on a block it hits.
 */
package com.cydevik.dap.event.perks.normal;

import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.cydevik.dap.utils.ExplosionHelper;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class ExplosivePayloadEvent {

    public static void onEntityHurtByGun(Player player, ItemStack gun, LivingEntity target) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:explosive_payload")) return;

        // Centred on the hurt entity, which is passed as the second argument. The block case
        // passes the player there instead, with the same 2 and 8 values.
        ExplosionHelper.explosionCustomDmg(2f, target.position(), target, player, 8f);
    }

    public static void onAmmoHitBlock(AmmoHitBlockEvent event, Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:explosive_payload")) return;

        Vec3 hitPos = event.getHitResult().getLocation();

        ExplosionHelper.explosionCustomDmg(2f, hitPos, player, player, 8f);
    }
}
