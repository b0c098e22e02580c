/*
 * Runs a kill-streak perk for the gun whose id is destiny:zen_meteor. Per-player progress lives in
 * two static maps keyed by UUID, and the armed state is a "dynamite" boolean in the gun's custom
 * data. onKill stamps the game time and counts kills; the third kill arms the gun, adds one round
 * and switches it to burst fire. onEntityHurtByGun adds a flame explosion to every hit and, when
 * armed, doubles the shot's damage and disarms. onPlayerTick, onGunReload and onDrawGun disarm
 * through ClearDynamite, which also wipes the kill count and returns the gun to semi-auto.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.network.SyncHudPacket;
import com.cydevik.dap.sound.ModSounds;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.ExplosionUtils;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;

public class ZenMeteorEvent {

    private static final String DYNAMITE = "dynamite";
    private static final Map<UUID, Long> lastKillTime = new ConcurrentHashMap<>();
    /**
     * Kills toward arming, per player; only ClearDynamite removes an entry, so time alone never
     * resets the count.
     */
    private static final Map<UUID, Integer> killCount = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.getGunIdFromNBT(gun).equals("destiny:zen_meteor")) {
            return;
        }

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // Stacks without a custom data component are skipped, so the perk acts only once the gun
        // already carries one.
        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        float damage;
        float splashMin;
        float splashMax;
        double range;

        // An armed hit doubles the shot's base damage, e.g. 12 becomes 24, and enlarges the
        // explosion, then disarms, so the boost lasts for one hit.
        if (tag.getBoolean(DYNAMITE)) {
            float newDamage = event.getBaseAmount() * 2.0F;
            event.setBaseAmount(newDamage);

            damage = 7.5F;
            splashMin = 7.5F;
            splashMax = 10F;
            range = 6.0;
            // ClearDynamite works on the player's main-hand stack, not on the gun argument.
            ClearDynamite(player);
        } else {
            damage = 1.5F;
            splashMin = 1.0F;
            splashMax = 2.0F;
            range = 2.0;
        }

        ExplosionUtils.explosionDamage(target, damage, splashMin, splashMax, range, player, ParticleTypes.FLAME, false);
    }

    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.getGunIdFromNBT(gun).equals("destiny:zen_meteor")) {
            return;
        }

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) {
            return;
        }

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        UUID uuid = player.getUUID();
        // The time is stamped on every kill, so the 100-tick timeout in onPlayerTick counts from
        // the latest kill.
        lastKillTime.put(uuid, player.level().getGameTime());

        int currentKills = killCount.getOrDefault(uuid, 0) + 1;

        // The count is stored only below 3, so the arming kill leaves 2 in the map. Any further
        // kill before a disarm therefore arms again and adds another round.
        if (currentKills < 3) {
            killCount.put(uuid, currentKills);
        } else {
            tag.putBoolean(DYNAMITE, true);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            AmmoUtils.addAmmo(gun, 1);

            // Burst mode marks the armed state; onPlayerTick disarms once the gun reads SEMI
            // again.
            iGun.setFireMode(gun, FireMode.BURST);

            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.ZEN_METEOR, 0), serverPlayer);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.AMMO_RECEIVED.get(),
                        SoundSource.PLAYERS, 4F, 1F);
            }
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.getGunIdFromNBT(gun).equals("destiny:zen_meteor")) {
            return;
        }

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) {
            return;
        }

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        long currentTime = player.level().getGameTime();
        // A value of 0 means no kill is recorded, and the lastKill > 0 check below then skips the
        // timeout.
        long lastKill = lastKillTime.getOrDefault(player.getUUID(), 0L);
        // Measured in game ticks: with a kill at tick 1000, tick 1100 keeps the armed state
        // because a difference of 100 is not above 100, and tick 1101 clears it.
        float duration = 100F;

        if (tag.getBoolean(DYNAMITE)) {
            if (iGun.getFireMode(gun) == FireMode.SEMI) {
                ClearDynamite(player);
            } else if (lastKill > 0 && currentTime - lastKill > duration) {
                ClearDynamite(player);
            } else if (iGun.getCurrentAmmoCount(gun) == 0) {
                ClearDynamite(player);
            }
        }
    }

    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.getGunIdFromNBT(gun).equals("destiny:zen_meteor")) {
            return;
        }
        ClearDynamite(player);
    }

    /**
     * Tells the client HUD to show no perk, drops the kill count, removes the flag and restores
     * semi-auto. It stops before any of this when the main-hand stack has no custom data or is not
     * a gun.
     */
    private static void ClearDynamite(Player player) {
        ItemStack gun = player.getMainHandItem();

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) {
            return;
        }

        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
        }

        killCount.remove(player.getUUID());
        tag.remove(DYNAMITE);

        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        iGun.setFireMode(gun, FireMode.SEMI);
    }

    /**
     * Drawing resets the streak and any armed state, so kills do not carry over from an earlier
     * draw.
     */
    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.getGunIdFromNBT(gun).equals("destiny:zen_meteor")) {
            return;
        }
        ClearDynamite(player);
    }

    /**
     * Every block hit by this gun's rounds gets a small flame explosion at the hit point, armed or
     * not; this path neither reads nor clears the flag.
     */
    public static void onAmmoHitBlock(AmmoHitBlockEvent event, Player player, ItemStack gun) {
        if (!TaCZHelper.getGunIdFromNBT(gun).equals("destiny:zen_meteor")) {
            return;
        }

        Vec3 hitPos = event.getHitResult().getLocation();
        float splashMin = 0.5F;
        float splashMax = 2F;
        double range = 0.5;

        ExplosionUtils.explosionEffect(event.getLevel(), hitPos, splashMin, splashMax, range, player, ParticleTypes.FLAME, false);
    }
}
