/*
 * On a kill with the thunderer attachment, takes one round from the player's inventory and loads
 * into the gun whatever count removedAmmoFromInv reports, then plays the ammo sound at the player
 * on the server side.
 */
package com.cydevik.dap.event.perks;

import com.cydevik.dap.sound.ModSounds;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class FourthHorsemanEvent {
    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:thunderer"))) return;

        AmmoUtils.addAmmo(gun, AmmoUtils.removedAmmoFromInv(gun,1, player));
        // A null source player means the shooter also hears the sound.
        if (!player.level().isClientSide && player instanceof ServerPlayer) {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.AMMO_RECEIVED.get(), SoundSource.PLAYERS, 4.0F, 1.0F);
        }
    }
}
