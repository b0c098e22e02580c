/*
 * Raises gun damage for the rat king perk according to how many allied players nearby also carry
 * the perk on their main-hand item.
 */
package com.cydevik.dap.event.perks.wip;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class RatKingEvent {
    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:rat_king_perk")) return;

        // Unclamped lerp, 1 + 0.5 * count: no allies keeps damage at 1.0x, one ally gives 1.5x,
        // and two give 2.0x.
        float damageMultiplier = org.joml.Math.lerp(1f, 1.5f, getNearbyPlayerCount(player));

        float newDamage = event.getBaseAmount() * damageMultiplier;

        event.setBaseAmount(newDamage);
    }

    // Counts nearby allied players who also hold a gun with this perk
    private static int getNearbyPlayerCount(Player player) {
        Level level = player.level();
        AABB boundingBox = player.getBoundingBox().inflate(20.0);
        // The box is inflated by 20, but the filter keeps only players within squared distance 40,
        // about 6.3 blocks, and excludes the shooter itself.
        List<Player> nearbyPlayers = level.getEntitiesOfClass(Player.class, boundingBox,
                nearby -> player.distanceToSqr(nearby) <= 40.0 && player != nearby && nearby.isAlliedTo(player) && TaCZHelper.hasAttachment(nearby.getMainHandItem(), "destiny:rat_king_perk"));
        return nearbyPlayers.size();
    }
}
