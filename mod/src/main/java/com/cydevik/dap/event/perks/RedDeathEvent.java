/*
 * Implements the red death perk as static handlers, each of which does nothing unless the gun
 * carries that attachment and already has a custom data component. All perk state lives in the
 * gun's custom data tag. A kill arms CAN_BOOST; the next reload spends it to heal nearby allies
 * and add a reload speed attribute, and the player tick later removes that attribute. A melee sets
 * a short-lived flag that the next gun hit turns into regeneration. Each handler edits a copy of
 * the tag, so a change only sticks once gun.set writes it back, and drawing the gun resets
 * everything.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Optional;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class RedDeathEvent
{
    /**
     * Tag keys shared by the handlers: onKill writes CAN_BOOST and onGunReload consumes it,
     * IS_BOOSTED and BOOSTED_TIME track the active reload bonus, and MELEE with MELEE_TIME mark
     * the melee window.
     */
    private static final String CAN_BOOST = "can_boost";
    private static final String IS_BOOSTED = "boosted";
    private static final String BOOSTED_TIME = "boost_time";
    private static final String RELOAD_SPEED = "ReloadSpeed";
    private static final String MELEE = "melee";
    private static final String MELEE_TIME = "melee_time";

    /**
     * Runs before the hit's damage is applied, so changing the base amount here changes what the
     * target takes.
     */
    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, ItemStack gun, Player player, LivingEntity target)
    {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:red_death_perk")))
        {
            return;
        }

        final CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        final CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA))
        {
            return;
        }


        // Every hit with the perk refreshes Speed (amplifier 0, duration 60), whatever the
        // player's health.
        AmmoUtils.addPotionEffect(player, MobEffects.MOVEMENT_SPEED, 60, 0, false, false, true);

        // Below 13 health the multiplier steps up, and the checks run from mildest to harshest so
        // the last true one wins; at 5 health a mob hit gets 1.2 and a player hit 1.04, and at 3
        // health they get 1.4 and 1.06.
        if (player.getHealth() < 13F)
        {
            float damageMultiplier;
            if (target instanceof Player)
            {
                damageMultiplier = 1.02F;
                if (player.getHealth() < 8F)
                {
                    damageMultiplier = 1.04F;
                }
                if (player.getHealth() < 4F)
                {
                    damageMultiplier = 1.06F;
                }
            }
            else
            {
                damageMultiplier = 1.1F;
                if (player.getHealth() < 8F)
                {
                    damageMultiplier = 1.2F;
                }
                if (player.getHealth() < 4F)
                {
                    damageMultiplier = 1.4F;
                }
            }

            final float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);
        }

        // A melee still inside its window (see onPlayerTick) turns this hit into regeneration at
        // amplifier 1 and is consumed, so one melee pays out once.
        if (tag.getBoolean(MELEE))
        {
            AmmoUtils.addPotionEffect(player, MobEffects.REGENERATION, 40, 1, false, false, true);
            tag.remove(MELEE);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /**
     * Heals only a hurt player, but arms the reload boost on every kill, even at full health.
     */
    public static void onKill(Player player, ItemStack gun)
    {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:red_death_perk")))
        {
            return;
        }

        final CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        final CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA))
        {
            return;
        }

        if (player.getHealth() < player.getMaxHealth())
        {
            AmmoUtils.addPotionEffect(player, MobEffects.REGENERATION, 40, 2, false, false, true);
        }
        tag.putBoolean(CAN_BOOST, true);
        tag.putBoolean(RELOAD_SPEED, true);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Only a reload after a kill does anything, because the armed CAN_BOOST flag is spent here, so
     * each kill buys one boosted reload.
     */
    public static void onGunReload(Player player, ItemStack gun)
    {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:red_death_perk")))
        {
            return;
        }
        final CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        final CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA))
        {
            return;
        }

        if (tag.getBoolean(CAN_BOOST) && player.level() instanceof ServerLevel serverLevel)
        {

            // Allies whose boxes touch the player's box grown by 4 in every direction get
            // regeneration, and the reloading player is skipped.
            for (Player nearby : serverLevel.getEntitiesOfClass(Player.class, player.getBoundingBox().inflate(4)))
            {
                if (nearby != player && nearby.isAlliedTo(player))
                {
                    AmmoUtils.addPotionEffect(nearby, MobEffects.REGENERATION, 40, 2, false, false, true);
                }
            }

            // The attribute is added only while no boost is active, so repeated kill-and-reload
            // cycles do not stack it and later cycles only refresh BOOSTED_TIME.
            if (!tag.getBoolean(IS_BOOSTED))
            {
                AmmoUtils.addAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED, 1.0);
                tag.putBoolean(IS_BOOSTED, true);
                gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            }
            // Refreshed on every armed reload, which restarts the expiry window checked in
            // onPlayerTick.
            tag.putLong(BOOSTED_TIME, player.level().getGameTime());
            tag.remove(CAN_BOOST);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /**
     * Needs the gun's index data, because how long the reload boost lasts is derived from the
     * gun's empty reload time.
     */
    public static void onPlayerTick(Player player, ItemStack gun)
    {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:red_death_perk")))
        {
            return;
        }
        final IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null)
        {
            return;
        }
        final Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));

        if (gunIndexOpt.isEmpty())
        {
            return;
        }

        final CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        final CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA))
        {
            return;
        }


        float emptyReloadTime = gunIndexOpt.get().getGunData().getReloadData().getCooldown().getEmptyTime();
        long currentTime = player.level().getGameTime();
        long boostedTime = tag.getLong(BOOSTED_TIME);

        // The boost ends once more than eight times the empty reload time has passed since
        // BOOSTED_TIME, compared straight against game ticks; an empty time of 2.5 gives a
        // threshold of 20 ticks. The middle test also requires the stored time to exceed the empty
        // time, so a missing BOOSTED_TIME, read as 0, never ends a boost.
        if (tag.getBoolean(IS_BOOSTED) && boostedTime - emptyReloadTime > 0 && currentTime - boostedTime > emptyReloadTime * 8)
        {
            AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
            tag.remove(IS_BOOSTED);
            tag.remove(RELOAD_SPEED);
        }

        // The melee flag is cleared once 5 or more ticks have passed since MELEE_TIME, so a hit
        // after that gets no regeneration.
        if (tag.getBoolean(MELEE))
        {
            if (currentTime - tag.getLong(MELEE_TIME) > 4)
            {
                tag.remove(MELEE);
            }
        }
        // Written back on every tick, even when nothing changed.
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void onGunMelee(Player player, ItemStack gun)
    {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:red_death_perk")))
        {
            return;
        }

        final CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        final CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA))
        {
            return;
        }
        // Opens the melee window with a flag and a time stamp; a repeat melee just restarts the
        // window.
        tag.putBoolean(MELEE, true);
        tag.putLong(MELEE_TIME, player.level().getGameTime());
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Clears all perk state when the gun is drawn, the reload-speed bonus included.
     */
    public static void onDrawGun(Player player, ItemStack gun)
    {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:red_death_perk")))
        {
            return;
        }

        final CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        final CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA))
        {
            return;
        }
        
        tag.remove(CAN_BOOST);
        tag.remove(IS_BOOSTED);
        tag.remove(RELOAD_SPEED);
        tag.remove(BOOSTED_TIME);
        tag.remove(MELEE);
        tag.remove(MELEE_TIME);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Removed even when no boost was active.
        AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
    }
}
