/*
 * On a kill with the thunderer attachment, moves one round from the player's inventory into the
 * magazine and plays the ammo-received sound.
 */
package com.cydevik.dap.event.perks.exotic;

import com.cydevik.dap.init.ModSounds;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// Thunderer
public class FourthHorsemanEvent {
    // Перенос 1 патрона из инвентаря в магазин при убийстве
    public static void onKill(Player player, ItemStack gun) {
        if(!TaCZHelper.hasAttachment(gun, "destiny:thunderer")) return;

        // Adds whatever count removedAmmoFromInv reports, not a fixed 1.
        AmmoHelper.addAmmo(gun, AmmoHelper.removedAmmoFromInv(gun, 1, player));
        TaCZHelper.playLocalSound(player, ModSounds.AMMO_RECEIVED.get(), 4f, 1.0f);
    }
}
