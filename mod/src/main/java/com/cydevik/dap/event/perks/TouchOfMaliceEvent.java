/*
 * Implements a gun perk for guns carrying the malice_perk attachment. When a shot leaves exactly
 * one round, the perk sets an active flag in the gun's custom data, adds the round back, updates
 * the HUD and costs the shooter 1 magic damage while they are above 3 health. While the flag is
 * set, hits deal more damage and every third kill grants regeneration. Kill counts and last-kill
 * ticks are kept per player in static maps. Reload and draw clear the flag, and draw and the tick
 * handler clear the counters.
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

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class TouchOfMaliceEvent {

    /**
     * Custom-data key for the active flag. A missing key reads as false through getBoolean, so
     * removing it switches the perk off.
     */
    private static final String TOUCH_MALICE = "touch_malice_active";
    /**
     * Kills per player counted only while the flag is set. Reset clears the entry when the count
     * reaches 3, so a stored value is 1 or 2.
     */
    private static final Map<UUID, Integer> killCount = new ConcurrentHashMap<>();
    /**
     * Tick of each player's latest kill with the perk. It is recorded even when the flag is off,
     * and onPlayerTick reads it to expire the count.
     */
    private static final Map<UUID, Long> lastKillTime = new ConcurrentHashMap<>();

    /**
     * Scales base damage only while the flag is set: players take 1.3 times and every other target
     * 2.32 times, so a base of 10 becomes 13 or 23.2.
     */
    public static void onEntityHurtByGun (EntityHurtByGunEvent.Pre event, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:malice_perk"))) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        if (tag.getBoolean(TOUCH_MALICE)) {
            float damageMultiplier;
            if (target instanceof Player) {
                damageMultiplier = 1.3f;
            } else {
                damageMultiplier = 2.32f;
            }
            float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);
        }
    }

    /**
     * Counts kills only while the flag is set. Kills one and two store 1 and 2. The third computes
     * 3, grants regeneration and wipes both maps for this player instead of storing 3.
     */
    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:malice_perk"))) return;

        UUID uuid = player.getUUID();
        // This is written before the custom-data check, so every kill with the perk restarts the
        // expiry timer.
        lastKillTime.put(uuid, player.level().getGameTime());

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        int currentKills = killCount.getOrDefault(uuid, 0) + 1;

        if (tag.getBoolean(TOUCH_MALICE)) {
            if (currentKills < 3) {
                killCount.put(uuid, currentKills);
            } else {
                AmmoUtils.addPotionEffect(player, MobEffects.REGENERATION, 40, 3, false, false, true);
                Reset(uuid);
            }
        }
    }

    /**
     * Fires only when the magazine reads exactly 1, and only on guns that already carry custom
     * data.
     */
    public static void onGunFire(Player player, ItemStack gun) {
        // если это не оружие, то просто выходим
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:malice_perk"))) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        if (iGun.getCurrentAmmoCount(gun) == 1) {
            if (!tag.getBoolean(TOUCH_MALICE)) {
                tag.putBoolean(TOUCH_MALICE, true);
                // The tag is a copy, so the flag takes effect only once the rebuilt component is
                // set on the stack.
                gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            }

            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.TOUCH_OF_MALICE, 0), serverPlayer);
            }

            AmmoUtils.addAmmo(gun, 1);

            // The comparison is strictly greater than 3: at 3.5 health the player drops to 2.5,
            // and at 3.0 or below no damage is dealt.
            if (player.getHealth() > 3.0f) player.hurt(player.level().damageSources().magic(), 1.0F);
        }
    }

    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:malice_perk"))) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        tag.remove(TOUCH_MALICE);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
        }
    }

    /**
     * With a kill at tick 1000, the check first passes at tick 1010, because 10 exceeds the 9-tick
     * duration. Both maps are then cleared and the HUD reset.
     */
    public static void onPlayerTick (Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:malice_perk"))) return;

        UUID uuid = player.getUUID();
        long currentTime = player.level().getGameTime();
        long lastKill = lastKillTime.getOrDefault(uuid, 0L);
        float duration = 9.0f;

        // A missing entry reads as 0 and is skipped, so players with no recorded kill are not
        // reset every tick.
        if (lastKill > 0 && currentTime - lastKill > duration) {
            Reset(uuid);
            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
            }
        }
    }

    private static void Reset(UUID uuid) {
        lastKillTime.remove(uuid);
        killCount.remove(uuid);
    }

    /**
     * Resets counters, flag and HUD for a freshly drawn gun, but only when the gun already has
     * custom data.
     */
    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:malice_perk"))) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        Reset(player.getUUID());

        tag.remove(TOUCH_MALICE);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
        }
    }
}
