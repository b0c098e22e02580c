/*
 * Runs a kill-streak perk for guns with the markov chain attachment, keeping all its state in the
 * gun's custom data. Kills raise a stack count from 0 to 5 and stamp a kill time, each hit scales
 * base damage by those stacks, and the tick hook drops all stacks once 90 ticks pass without a
 * kill. A melee sets a short-lived flag, and a kill while it is set fills the stacks, refunds 41
 * rounds and plays a sound. Hitting a new target clears that flag, and drawing the gun wipes every
 * key and resets the HUD.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.network.SyncHudPacket;
import com.cydevik.dap.sound.ModSounds;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class MonteCarloEvent {
    // Attachments Nbt Keys
    private static final String MARKOV_CHAIN = "kills";
    private static final String MELEE = "melee";
    private static final String MELEE_TIME = "melee_time";
    /**
     * Game time of the latest kill; getLong gives 0 when the key is absent.
     */
    private static final String KILL_TIME = "kill_time";
    private static final String LAST_TARGET = "last_target";

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, ItemStack gun, LivingEntity target) {
        // Checks if gun has attachment
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:markov_chain"))) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // Just below, a gun without a custom data component returns, so no stacks, flags or
        // targets are ever recorded on it.
        CompoundTag tag = customData.copyTag();

        // Make sure we can store data before accessing it
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        // Check stored target
        if (!tag.contains(LAST_TARGET)) {
            tag.putUUID(LAST_TARGET, target.getUUID());
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        // Reset if hitting different target
        if (tag.hasUUID(LAST_TARGET) && !tag.getUUID(LAST_TARGET).equals(target.getUUID())) {
            // Switching to a different target clears a pending melee flag, so a melee followed by
            // a shot at another entity gives no refund.
            tag.putUUID(LAST_TARGET, target.getUUID());
            tag.remove(MELEE);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }

        // Markov chain functionality
        int markovChain = tag.getInt(MARKOV_CHAIN);
        // The stack count is 0 when the key is missing, giving multiplier 1.0; the lerp factor is
        // stacks times 0.2, reaching 1 at the cap of 5.
        float damageMultiplier;
        if (target instanceof Player) {
            float bonus = 1.33f;
            // Players get a smaller bonus: 5 stacks give 1.33, 3 stacks give lerp(1.0, 1.33, 0.6)
            // = 1.198.
            damageMultiplier = org.joml.Math.lerp(1.0f, bonus, markovChain * 0.2f);
        } else {
            float bonus = 1.65f;
            // Other entities reach 1.65 at 5 stacks, e.g. 2 stacks give lerp(1.0, 1.65, 0.4) =
            // 1.26.
            damageMultiplier = org.joml.Math.lerp(1.0f, bonus, markovChain * 0.2f);
        }
        float newDamage = event.getBaseAmount() * damageMultiplier;
        event.setBaseAmount(newDamage);
    }

    public static void onKill(Player player, ItemStack gun) {
        // Checks if gun has attachment
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:markov_chain"))) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // Make sure we can store data before accessing it
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        // The kill time is taken and saved before the cap check, so kills at max stacks still
        // refresh the expiry.
        tag.putLong(KILL_TIME, player.level().getGameTime());
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Markov chain functionality
        if (tag.getInt(MARKOV_CHAIN) < 5) {
            // Stacks stop at 5; the melee branch below can also set 5 directly.
            tag.putInt(MARKOV_CHAIN, tag.getInt(MARKOV_CHAIN) + 1);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }

        // Melee kill functionality
        boolean melee = tag.getBoolean(MELEE);
        if (melee) {
            // Jumps straight to the cap whatever the current stack count.
            tag.putInt(MARKOV_CHAIN, 5);
            tag.remove(MELEE);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            AmmoUtils.addAmmo(gun, 41);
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
            // Sends the updated stack count on every server-side kill, including kills already at
            // the cap.
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.MARKOV_CHAIN, tag.getInt(MARKOV_CHAIN)), serverPlayer);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        // Checks if gun has attachment
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:markov_chain"))) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // Make sure we can store data before accessing it
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        long currentTime = player.level().getGameTime();
        // All stacks are removed at once, not one by one, when more than 90 ticks separate now
        // from the last kill.
        float duration = 90.0f;
        // Markov chain functionality
        if (tag.getInt(MARKOV_CHAIN) > 0 && currentTime - tag.getLong(KILL_TIME) > duration) {
            tag.remove(MARKOV_CHAIN);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
            }
        }
        // Melee kill functionality
        if (tag.getBoolean(MELEE) && currentTime - tag.getLong(MELEE_TIME) > 4) {
            // The melee flag clears once more than 4 ticks have passed, so the kill must follow
            // the melee almost at once to fill the stacks.
            tag.remove(MELEE);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    public static void onGunMelee(Player player, ItemStack gun) {
        // Checks if gun has attachment
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:markov_chain"))) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // Make sure we can store data before accessing it
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        // Melee kill functionality
        tag.putBoolean(MELEE, true);
        // The tick hook compares against this game time to expire the flag.
        tag.putLong(MELEE_TIME, player.level().getGameTime());
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        // Checks if gun has attachment
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:markov_chain"))) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();

        // Make sure we can store data before accessing it
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        // Every key is cleared, so a redrawn gun starts with no stacks, no target and no melee
        // flag.
        tag.remove(LAST_TARGET);
        tag.remove(MELEE);
        tag.remove(MELEE_TIME);
        tag.remove(KILL_TIME);
        tag.remove(MARKOV_CHAIN);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
        }
    }
}
