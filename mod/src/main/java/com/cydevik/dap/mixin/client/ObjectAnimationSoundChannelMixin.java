/*
 * Silences TaCZ animation-driven sounds on the client by cancelling playSound at its head. It does
 * so while the local player's main-hand item has ReloadSpeed set true in its custom data. The
 * check reads the local player's item, not the entity passed to playSound.
 */
package com.cydevik.dap.mixin.client;

import com.tacz.guns.api.client.animation.ObjectAnimationSoundChannel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ObjectAnimationSoundChannel.class, remap = false)
public abstract class ObjectAnimationSoundChannelMixin {


    @Inject(method = "playSound", at = @At(value = "HEAD"), remap = false, cancellable = true)
    private void onPlaySound(double fromTimeS, double toTimeS, Entity entity, int distance, float volume, float pitch, CallbackInfo ci) {
        // Any exception is swallowed before cancel is reached, so the sound then plays as usual.
        try {
            LocalPlayer localPlayer = Minecraft.getInstance().player;
            if (localPlayer == null) return;

            ItemStack weapon = localPlayer.getMainHandItem();
            if (weapon.isEmpty()) return;

            CustomData customData = weapon.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
            CompoundTag tag = customData.copyTag();
            if (!tag.getBoolean("ReloadSpeed")) return;

            ci.cancel();

        } catch (Exception ignored) {}
    }

}
