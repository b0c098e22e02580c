/*
 * Implements a stacking buff for guns carrying the dead_man_perk attachment. Headshots build a
 * per-player stack count of up to 5 and arm a reload flag in the gun's custom data. Every hit is
 * then scaled by the stack count, with an extra factor for hip fire. The reload handler turns the
 * armed flag into reload speed that grows with the stacks, and the tick handler clears stacks,
 * reload bonus and tag flags 100 ticks after the last headshot. The tick also adds or removes a
 * hip-fire RPM bonus on every call, depending on whether the player is aiming.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.network.SyncHudPacket;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class DeadManEvent {

    /**
     * Stack count and time of the last headshot per player UUID. They are held in memory rather
     * than on the gun, so stacks follow the player until the tick expires them or a draw clears
     * them.
     */
    private static final Map<UUID, Integer> headshots = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> headshotTime = new ConcurrentHashMap<>();
    private static final String CAN_BOOST = "can_boost";
    private static final String IS_BOOSTED = "boosted";
    private static final String BOOSTED_TIME = "boost_time";
    private static final String RELOAD_SPEED = "ReloadSpeed";


    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:dead_man_perk"))) return;

        if (event.isHeadShot()) {

            CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            CompoundTag tag = customData.copyTag();

            // Check if the gun has the necessary component
            if (!gun.has(DataComponents.CUSTOM_DATA)) return;

            UUID uuid = player.getUUID();
            // The time is refreshed on every headshot, even at the cap of 5, so further headshots
            // keep the stacks alive without adding to them.
            headshotTime.put(uuid, player.level().getGameTime());

            if (headshots.getOrDefault(uuid, 0) < 5) {
                headshots.put(uuid, headshots.getOrDefault(uuid, 0) + 1);

                tag.putBoolean(CAN_BOOST, true);

                // Make sure to update the item with the modified tag
                gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

                if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                    // The HUD packet carries the new stack count, so the client can show 1 to 5.
                    ModMessages.sendToPlayer(new SyncHudPacket(PerkType.DEAD_MAN, headshots.getOrDefault(uuid, 0)), serverPlayer);
                }
            }
        }
        // Applies to every hit, not only headshots. The JOML lerp gives 1.035 + 0.135 × stacks:
        // 1.035 at 0 stacks, 1.305 at 2, and 1.71 at 5. Firing without aiming multiplies that by
        // 1.27, so 0 stacks from the hip gives about 1.314.
        float damageMultiplier = org.joml.Math.lerp(1.035f, 1.17f, headshots.getOrDefault(player.getUUID(), 0));
        if (!TaCZHelper.isAiming(player)) damageMultiplier *= 1.27f;
        // Scale the event's base damage by the multiplier
        float newDamage = event.getBaseAmount() * damageMultiplier;
        event.setBaseAmount(newDamage);
    }


    /**
     * Hip fire adds 20 RPM only when RPM equals the gun's own value, so the bonus is applied once;
     * aiming, or drawing any gun, removes it.
     */
    public static void onPlayerTick(Player player, ItemStack gun) {
        // The hip-fire RPM part runs before the custom-data check, so it applies even to a gun
        // without custom data.
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:dead_man_perk"))) return;
        double baseValue = player.getAttributes().getValue(GunsmithLib.Attributes.RPM);
        if (!TaCZHelper.isAiming(player)) {
            if (baseValue == iGun.getRPM(gun))
                AmmoUtils.addAttribute(player, GunsmithLib.Attributes.RPM, 20);
        }
        else AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RPM);

        UUID uuid = player.getUUID();
        long headTime = headshotTime.getOrDefault(uuid, 0L);
        long currentTime = player.level().getGameTime();

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // Check if the gun has the necessary component
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        float duration = 100f;

        // With the last headshot at game time 3000, the stacks and the reload bonus are cleared on
        // the first tick at 3101 or later. A zero time means no headshot has been recorded.
        if (headTime > 0L && currentTime - headTime > duration) {
            clearHeadshotCount(player);
            AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);

            tag.remove(IS_BOOSTED);
            tag.remove(BOOSTED_TIME);
            tag.remove(RELOAD_SPEED);

            // Make sure to update the item with the modified tag
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /**
     * Removing both map entries resets the stack count to zero and disables the expiry check until
     * the next headshot. The HUD is told there is no active perk.
     */
    private static void clearHeadshotCount(Player player) {
        UUID uuid = player.getUUID();
        headshots.remove(uuid);
        headshotTime.remove(uuid);
        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
        }
    }

    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:dead_man_perk"))) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // Check if the gun has the necessary component
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        // CAN_BOOST is set by headshots and removed below, so one reload is boosted per round of
        // headshots that re-arms it.
        if (tag.getBoolean(CAN_BOOST)) {

            tag.putBoolean(RELOAD_SPEED, true);
            tag.putLong(BOOSTED_TIME, player.level().getGameTime());

            // The old reload bonus is removed before the new one is added, so the bonus reflects
            // the current stack count instead of piling up. For example, 3 stacks give 3 × 0.4 =
            // 1.2.
            AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
            AmmoUtils.addAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED, headshots.getOrDefault(player.getUUID(), 0) * 0.4f);

            tag.remove(CAN_BOOST);

            tag.putBoolean(IS_BOOSTED, true);

            // Make sure to update the item with the modified tag
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /**
     * Drawing the gun clears tag flags, reload bonus and stacks together. Drawing any gun ends the
     * hip-fire RPM bonus, since the tick only reaches the perk gun.
     */
    public static void onDrawGun(Player player, ItemStack gun) {
        // Runs before the attachment check, so drawing any gun removes the hip-fire RPM bonus.
        AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RPM);
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:dead_man_perk"))) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // Check if the gun has the necessary component
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        tag.remove(RELOAD_SPEED);
        tag.remove(BOOSTED_TIME);
        tag.remove(CAN_BOOST);
        tag.remove(IS_BOOSTED);

        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);

        clearHeadshotCount(player);
    }
}
