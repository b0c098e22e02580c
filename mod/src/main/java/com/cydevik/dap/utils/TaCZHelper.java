/*
 * Static helpers for gun items from the TaCZ API and the player holding them: reading a gun's id
 * and fitted attachments, searching the player's inventory slots for a gun by id or by attachment,
 * picking a particle from a text suffix, and reading the aim state. It also wraps side-specific
 * effects: it sends a HUD packet only from the server, writes chat only on the client, plays a
 * sound and rolls a percentage chance.
 */
package com.cydevik.dap.utils;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.network.SyncHudPacket;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TaCZHelper {

    /**
     * Checks every attachment slot type; false for any item that is not a gun.
     */
    public static boolean hasAttachment(ItemStack gunStack, String attachmentId)
    {
        if (gunStack.getItem() instanceof IGun iGun){
            for (AttachmentType type : AttachmentType.values()){
                // String.valueOf turns the slot's id into text, so an empty slot's value is
                // compared as its string form.
                String equippedId = String.valueOf(iGun.getAttachmentId(gunStack, type));
                if (equippedId.equals(attachmentId)){
                    return true;
                }
            }
        }
        return false;
    }

    public static String getGunId(ItemStack gun)
    {
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null)
            {
                // Non-gun stacks give an empty string rather than null.
                return "";
            }
        ResourceLocation gunId = iGun.getGunId(gun);
        return gunId.toString();
    }

    /**
     * Scans slots from index 0 and returns the first stack whose gun id text matches, or null when
     * none does.
     */
    public static ItemStack hasGunInInv(Player player, String gunId)
    {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
        {
            ItemStack stackInSlot = player.getInventory().getItem(i);
            if (!stackInSlot.isEmpty() && stackInSlot.getItem() instanceof IGun iGun)
            {
                if (String.valueOf(iGun.getGunId(stackInSlot)).equals(gunId))
                {
                    return stackInSlot;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first gun in slot order with the attachment in any slot type, or null when none
     * has it.
     */
    public static ItemStack hasGunWithAttachmentInInv(Player player, String attachmentId){
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
        {
            ItemStack stackInSlot = player.getInventory().getItem(i);
            if (!stackInSlot.isEmpty() && stackInSlot.getItem() instanceof IGun iGun){
                for (AttachmentType type : AttachmentType.values()){
                    if (attachmentId.equals(String.valueOf(iGun.getAttachmentId(stackInSlot, type)))){
                        return stackInSlot;
                    }
                }
            }
        }
        return null;
    }

    public static ParticleOptions getGunElement(String value)
    {
	    // Only the second-to-last character is checked, and only when the text is longer than two
	    // characters. For example, "ab◎c" has '◎' at index 2 and gives WITCH. Shorter text and any
	    // other character fall back to FLAME.
	    if (value.length() > 2) {
		    char penult = value.charAt(value.length() - 2);
		    if (penult == '⚛') {
			    return ParticleTypes.ENCHANTED_HIT;
		    } else if (penult == '◎') {
			    return ParticleTypes.WITCH;
		    } else {
			    return ParticleTypes.FLAME;
		    }
	    }
	    return ParticleTypes.FLAME;
    }

	public static boolean isAiming(Player player) {
		if (player instanceof IGunOperator gunOperator) {
			return gunOperator.getSynIsAiming();
		}
		return false;
	}

    public static void sendPerkMessage(Player player, PerkType perkType, int level) {
	    // Calls on the client side are ignored; only the server sends the HUD sync packet.
	    if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncHudPacket(perkType, level), serverPlayer);
	    }

    }

	public static void sendLocalChat(String message) {
		// This uses the client singleton, so it only applies on the client; with no local player
		// it does nothing.
		if (Minecraft.getInstance().player == null) {
			return;
		}
		Minecraft.getInstance().player.sendSystemMessage(Component.literal(message));
	}

	public static void playLocalSound(Player player, SoundEvent sound, float volume, float pitch) {
		// Passing null as the excluding player leaves no listener out.
		player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
				sound, SoundSource.PLAYERS, volume, pitch);
	}

	public static boolean doWithChance(int chance) {
		// nextInt(100) yields 0 to 99, so chance 30 succeeds for 30 of 100 values. A chance of 0
		// or less never succeeds, and 100 or more always does.
		int random = ThreadLocalRandom.current().nextInt(100);
		return random < chance;
	}
}
