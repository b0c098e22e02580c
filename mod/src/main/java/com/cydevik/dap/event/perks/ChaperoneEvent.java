/*
 * Runs a headshot-triggered buff for guns carrying the precision_slug attachment, and keeps its
 * state as flags in the gun stack's custom data. A headshot raises that hit's damage, adds fire
 * rate and arms a one-time reload bonus, then updates the client HUD. A later reload spends the
 * armed flag on extra reload speed. The tick handler compares the stored game time with the
 * current one and, once 200 ticks have passed, strips both attribute bonuses and clears the flags;
 * drawing the gun resets everything at once.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.network.SyncHudPacket;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class ChaperoneEvent {

    private static final String CAN_BOOST = "can_boost";
    private static final String IS_BOOSTED = "boosted";
    private static final String BOOSTED_TIME = "boost_time";
    private static final String RELOAD_SPEED = "ReloadSpeed";

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:precision_slug"))) return;
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        if (event.isHeadShot()) {
            CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            // copyTag works on a copy, so none of the edits below reach the item until the tag is
            // written back with gun.set.
            CompoundTag tag = customData.copyTag();

            // Check if the gun has the necessary component
            if (!gun.has(DataComponents.CUSTOM_DATA)) return;

            // A 25% boost on the headshot's base damage: for example, 10 base damage becomes 12.5
            // before armour and other modifiers apply.
            float damageMultiplier = 1.25f;
            // Scale the event's base damage by the multiplier
            float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);

            // CAN_BOOST is the flag onGunReload spends, while IS_BOOSTED and BOOSTED_TIME drive
            // the 200-tick expiry in onPlayerTick. Each new headshot overwrites the time, so the
            // window restarts from the latest headshot.
            tag.putBoolean(CAN_BOOST, true);

            // Save the current game time to the NBT to track the boost duration
            tag.putLong(BOOSTED_TIME, player.level().getGameTime());
            tag.putBoolean(IS_BOOSTED, true);
            tag.putBoolean(RELOAD_SPEED, true);

            // Make sure to update the item with the modified tag
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            // Keeps repeated headshots from stacking the fire-rate bonus. With a gun RPM of 600,
            // an attribute reading of 600 is below 601, so 30 is added; once the reading is at or
            // above 601, nothing more is added.
            if (player.getAttributes().getValue(GunsmithLib.Attributes.RPM) < iGun.getRPM(gun) + 1)
                AmmoUtils.addAttribute(player, GunsmithLib.Attributes.RPM, 30);

            // The HUD packet can only go from the server to a ServerPlayer, so the client-side
            // call of this handler sends nothing.
            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.CHAPERONE, 0), serverPlayer);
            }
        }
    }


    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:precision_slug"))) return;
        double baseValue = player.getAttributes().getValue(GunsmithLib.Attributes.RELOAD_SPEED);

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        // The reload bonus needs an armed headshot, and the player's reload speed must still read
        // below 2, which caps the total from this perk. Removing CAN_BOOST afterwards means one
        // headshot pays for one reload only.
        if (tag.getBoolean(CAN_BOOST) && baseValue < 2) {
            AmmoUtils.addAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED, 1);

            tag.remove(CAN_BOOST);

            // Make sure to update the item with the modified tag
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:precision_slug"))) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // Check if the gun has the necessary component
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        long currentTime = player.level().getGameTime();

        float duration = 200f;

        // A missing IS_BOOSTED key reads as false, so guns that were never boosted skip this step.
        // With a boost stored at game time 1000, the first tick at 1201 or later clears it.
        if (tag.getBoolean(IS_BOOSTED) && currentTime - tag.getLong(BOOSTED_TIME) > duration) {
            // Both attributes are removed together because the headshot added RPM and the reload
            // may have added reload speed. CAN_BOOST is left in the tag here.
            AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RPM);
            AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);

            tag.remove(IS_BOOSTED);
            tag.remove(BOOSTED_TIME);
            tag.remove(RELOAD_SPEED);

            // Make sure to update the item with the modified tag
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
            }
        }
    }

    /**
     * Drawing the gun wipes all perk flags from its tag and removes both attribute bonuses, which
     * the tick can no longer expire.
     */
    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:precision_slug"))) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // Check if the gun has the necessary component
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        tag.remove(IS_BOOSTED);
        tag.remove(BOOSTED_TIME);
        tag.remove(RELOAD_SPEED);
        tag.remove(CAN_BOOST);

        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RPM);
        AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
    }
}
