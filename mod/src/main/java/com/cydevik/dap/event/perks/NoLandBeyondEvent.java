/*
 * Implements a perk for the "destiny:master" attachment. A kill sets a MASTER flag and its game
 * tick in the gun's custom data, and while that flag is set, gun hits have their base damage
 * multiplied by 1.33. The player tick clears the flag once more than 160 ticks have passed since
 * the kill. On the server, both changes send a SyncHudPacket to the player, MASTER on a kill and
 * NONE on expiry.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.network.SyncHudPacket;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class NoLandBeyondEvent {
    private static final String MASTER = "master";
    private static final String MASTER_TIME = "master_time";

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:master"))) return;
        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;
        float multiplier;
        // Only the base amount is scaled; a base of 12.0 becomes 15.96. Without the flag the
        // damage is left as it is.
        if (tag.getBoolean(MASTER)) {
            multiplier = 1.33f;
            float newDamage = event.getBaseAmount() * multiplier;
            event.setBaseAmount(newDamage);
        }
    }
    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:master"))) return;
        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;
        // Each kill rewrites MASTER_TIME, so a chain of kills keeps extending the window.
        tag.putBoolean(MASTER, true);
        tag.putLong(MASTER_TIME, player.level().getGameTime());
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.MASTER, 0), serverPlayer);
        }
    }
    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:master"))) return;
        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;
        long currentTime = player.level().getGameTime();
        float duration = 160;
        // The comparison is strict, so the flag holds until 160 ticks have passed and clears on
        // the 161st.
        if(tag.getBoolean(MASTER) && currentTime - tag.getLong(MASTER_TIME) > duration) {
            tag.remove(MASTER);
            tag.remove(MASTER_TIME);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
            }
        }
    }
}
