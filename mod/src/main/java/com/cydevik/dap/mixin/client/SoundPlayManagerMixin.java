/*
 * Overrides two TaCZ client sound calls based on flags in the shooter's main-hand custom data.
 * Reload sounds are dropped when ReloadSpeed is true. Shoot sounds are replaced with the gun
 * display's shoot_special sound when SpecialShoot is true. Both hooks leave the original sound
 * alone when there is no local player, when the shooter's hand is empty, or when an exception
 * occurs before cancelling.
 */
package com.cydevik.dap.mixin.client;

import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.sound.GunSoundInstance;
import com.tacz.guns.client.sound.SoundPlayManager;
import com.tacz.guns.config.common.GunConfig;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SoundPlayManager.class, remap = false)
public abstract class SoundPlayManagerMixin {


    @Inject(method = "playReloadSound", at = @At(value = "HEAD"), remap = false, cancellable = true)
    private static void playReloadSound(LivingEntity shooter, GunDisplayInstance index, boolean hasAmmoInBarrel, CallbackInfo ci) {
        try {
            // The flag is read from the shooter's main hand, so another entity's sounds follow
            // its own gun, not what the local player holds.
            LocalPlayer localPlayer = Minecraft.getInstance().player;
            if (localPlayer == null) return;

            ItemStack weapon = shooter.getMainHandItem();
            if (weapon.isEmpty()) return;

            CustomData customData = weapon.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            CompoundTag tag = customData.copyTag();
            if (!tag.getBoolean("ReloadSpeed")) return;

            ci.cancel();

        } catch (Exception ignored) {}
    }

    /**
     * This is a stub bound to SoundPlayManager's own static playClientSound. Mixin routes calls to
     * the target method, so the throwing body never runs.
     */
    @Shadow
    @Nullable
    public static GunSoundInstance playClientSound(Entity entity, @Nullable ResourceLocation resourceLocation, float volume, float pitch, int distance) {
        throw new UnsupportedOperationException("Implemented via mixin");
    }


    @Inject(method = "playShootSound", at = @At(value = "HEAD"), remap = false, cancellable = true)
    private static void playShootSound(LivingEntity shooter, GunDisplayInstance index, GunData gunData, CallbackInfo ci) {
        try {
            LocalPlayer localPlayer = Minecraft.getInstance().player;
            if (localPlayer == null) return;

            ItemStack weapon = shooter.getMainHandItem();
            if (weapon.isEmpty()) return;

            CustomData customData = weapon.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            CompoundTag tag = customData.copyTag();
            if (!tag.getBoolean("SpecialShoot")) return;

            // Cancel comes before the replacement call, so if that call throws, the shot plays no
            // sound at all.
            ci.cancel();

            // Volume is fixed at 0.8 and pitch ranges from 0.9 to 1.025. Distance is the
            // configured default scaled by the gun's fire multiplier and truncated, e.g. 64 times
            // 1.5 gives 96.
            playClientSound(shooter, index.getSounds("shoot_special"),
                    0.8F,
                    0.9F + shooter.getRandom().nextFloat() * 0.125F,
                    (int) (GunConfig.DEFAULT_GUN_FIRE_SOUND_DISTANCE.get() * gunData.getFireSound().getFireMultiplier()));

        } catch (Exception ignored) {}
    }

}
