/*
 * Adds a body-shot-then-headshot perk to guns carrying the jade rabbit attachment. Body shots on
 * one target build a per-player counter held in a static map keyed by player UUID, which is shared
 * by every gun that player uses. A headshot reads that counter to scale damage and refund
 * ammunition, then clears it. The last target's UUID is kept in the gun's custom data so that
 * switching targets resets the counter, and onDrawGun clears it as well. Shots and draws push the
 * counter to the client HUD through SyncHudPacket when running on the server.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.network.SyncHudPacket;
import com.cydevik.dap.sound.ModSounds;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class JadeRabbitEvent {
    // Attachments Nbt Keys
    private static final String LAST_TARGET = "target_uuid";

    // Tied to player
    private static final Map<UUID, Integer> bodyHits = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:jade_rabbit_perk"))) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // Just below, a gun without a custom data component returns, so the perk neither tracks
        // targets nor changes damage until that component exists.
        CompoundTag tag = customData.copyTag();

        // Make sure we can store data before accessing it
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        // Check stored target
        if (!tag.contains(LAST_TARGET)) {
            // First target selection - store the target
            tag.putUUID(LAST_TARGET, target.getUUID());
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }

        // Reset if hitting different target
        if (tag.hasUUID(LAST_TARGET) && !tag.getUUID(LAST_TARGET).equals(target.getUUID())) {
            // Reached only on a later hit against a different entity, since the first store above
            // makes the stored UUID match. Dropping the counter here, before the headshot check,
            // means a switch followed by a headshot gets multiplier 1.0 and no refund.
            tag.putUUID(LAST_TARGET, target.getUUID());
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            if (bodyHits.containsKey(player.getUUID())) {
                bodyHits.remove(player.getUUID());
            }
        }
        if (event.isHeadShot()) {
            // headshot functionality
            int hits = bodyHits.getOrDefault(player.getUUID(), 0);
            float bonus = 1.25f;
            // Zero hits give 1.0, two give lerp(1.0, 1.25, 0.5) = 1.125, four give 1.25, and the
            // cap of five jumps to 1.5.
            float damageMultiplier = (hits > 4) ? 1.5f : org.joml.Math.lerp(1.0f, bonus, hits * 0.25f);
            float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);

            if (hits > 0) {
                // Refunds one round more than the stored hits, e.g. 3 body hits then a headshot
                // adds 4.
                AmmoUtils.addAmmo(gun, hits + 1);
                if (!player.level().isClientSide() && player instanceof ServerPlayer) {
                    player.level().playSound(
                            null,
                            player.getX(), player.getY(), player.getZ(),
                            ModSounds.AMMO_RECEIVED.get(),
                            SoundSource.PLAYERS,
                            4.0f, 1.0f
                    );
                }
            }
            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
            }
            // reset hits
            if (bodyHits.containsKey(player.getUUID())) {
                bodyHits.remove(player.getUUID());
            }
        } else {
            // bodyshot functionality
            if (bodyHits.getOrDefault(player.getUUID(), 0) < 5) {
                // The counter stops at 5, so further body shots change nothing and send no HUD
                // update.
                bodyHits.put(player.getUUID(), bodyHits.getOrDefault(player.getUUID(), 0) + 1);
                if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                    ModMessages.sendToPlayer(new SyncHudPacket(PerkType.FATE_OF_ALL_FOOLS, bodyHits.getOrDefault(player.getUUID(), 0)), serverPlayer);
                }
            }
        }
    }
    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:jade_rabbit_perk"))) return;

        // reset hits
        if (bodyHits.containsKey(player.getUUID())) {
            bodyHits.remove(player.getUUID());
        }
        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
        }
    }
}
