/*
 * Implements the tommy matchbook perk as a heat counter kept in the gun's custom data and mirrored
 * to the player's HUD through SyncHudPacket. Each shot raises FIRED_ROUNDS up to 20. At 20, hits
 * deal extra damage while each further shot burns and hurts the shooter. The player tick bleeds
 * the counter down by one after a pause in firing, and drawing the gun clears it. Each handler
 * does nothing unless the gun has the attachment and a custom data component.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.network.SyncHudPacket;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class TommyMatchbookEvent
{
    private static final String FIRED_ROUNDS = "fired_rounds";
    private static final String SHOT_TIME = "shot_time";

    /**
     * Damage scales only once the counter is full. Ignition applies on every hit against a target
     * not allied to the shooter, whatever the counter.
     */
    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun, LivingEntity target)
    {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:tommy_perk")))
        {
            return;
        }

        final CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        final CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA))
        {
            return;
        }


        // At full heat the hit deals 1.5 times its damage against players and 2 times against
        // other living entities.
        if (tag.getInt(FIRED_ROUNDS) >= 20)
        {

            final float damageMultiplier;


            if (target instanceof Player)
            {
                // Player
                damageMultiplier = 1.5F;
            } else
            {
                // Mob
                damageMultiplier = 2F;
            }
            final float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);
        }
        if (!target.isAlliedTo(player))
        {
            AmmoUtils.igniteEntity(target, 2);
        }
    }

    public static void onGunFire(Player player,  ItemStack gun)
    {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:tommy_perk")))
        {
            return;
        }

        final CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        final CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA))
        {
            return;
        }

        // Stamped on every shot, at the cap too, so firing steadily at 20 keeps the tick handler
        // from decaying the counter.
        tag.putLong(SHOT_TIME, player.level().getGameTime());


        // Below the cap a shot only counts and syncs the HUD. At the cap it costs the shooter
        // instead, except at 3 health or less, where the penalty is skipped.
        if (tag.getInt(FIRED_ROUNDS) < 20)
        {
            tag.putInt(FIRED_ROUNDS, tag.getInt(FIRED_ROUNDS) + 1);
            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer)
            {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.TOMMY, tag.getInt(FIRED_ROUNDS)), serverPlayer);
            }
        } else if (player.getHealth() > 3F)
        {
            player.igniteForSeconds(1F);
            // Aiming raises the self damage from 1.5 to 2.
            if (TaCZHelper.isAiming(player))
            {
                player.hurt(player.level().damageSources().magic(), 2F);
            } else
            {
                player.hurt(player.level().damageSources().magic(), 1.5F);
            }

        }
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void onPlayerTick(Player player,  ItemStack gun)
    {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:tommy_perk")))
        {
            return;
        }

        final CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        final CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA))
        {
            return;
        }


        final long currentTime = player.level().getGameTime();

        // Decays one round once more than 15 ticks pass since the last shot or decay, and resets
        // the stamp each time, so a full counter empties after 20 steps of 16 ticks, 320 ticks in
        // all.
        if (tag.getInt(FIRED_ROUNDS) > 0 && (currentTime - tag.getLong(SHOT_TIME) > 15L))
        {
            tag.putInt(FIRED_ROUNDS, tag.getInt(FIRED_ROUNDS) - 1);
            tag.putLong(SHOT_TIME, player.level().getGameTime());
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            // Reaching 0 switches the HUD to PerkType.NONE; any other value sends the new count.
            if (tag.getInt(FIRED_ROUNDS) < 1)
            {
                if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer)
                {
                    ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
                }
            }
            else
            {
                if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer)
                {
                    ModMessages.sendToPlayer(new SyncHudPacket(PerkType.TOMMY, tag.getInt(FIRED_ROUNDS)), serverPlayer);
                }
            }
        }
    }

    public static void onDrawGun(Player player, ItemStack gun)
    {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:tommy_perk")))
        {
            return;
        }

        final CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        final CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA))
        {
            return;
        }
        tag.remove(FIRED_ROUNDS);
        tag.remove(SHOT_TIME);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Sent after clearing, so the client's HUD drops the counter along with the gun's data.
        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer)
        {
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
        }
    }
}
