/*
 * Implements a kill-stacking gun perk tracked per player. Each kill with the perk gun adds a stack
 * up to 5, refreshes a 110-tick timer, calls AmmoUtils.addAmmo with 36 and plays a sound.
 * onEntityHurtByGun scales the shooter's damage by their stacks. onPlayerTick clears the stacks
 * once the timer runs out, and drawing the gun clears them too. Stack changes reach the HUD as
 * SyncHudPacket messages to the server player.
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

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Kill stacks are kept per player in the maps; currentKills only carries the count just set by a
 * kill to the HUD message.
 */
public class BadJujuEvent {

    /**
     * The count a kill has just set; ranges 0 to 5.
     */
    public static int currentKills = 0;

    /**
     * Both maps are keyed by player UUID; a cleared player's entries are removed rather than set
     * to zero, and getOrDefault reads the absence as 0.
     */
    private static final Map<UUID, Integer> killCount = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastKillTime = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:bad_juju_perk"))) {
            return;
        }

        // The shooter's own stacks.
        int kills = killCount.getOrDefault(event.getAttacker().getUUID(), 0);
        float damageMultiplier;
        if (target instanceof Player) {
            // lerp maps stacks linearly with t = kills * 0.2, so 5 stacks give t = 1. With 3
            // stacks the multiplier is 1 + 0.5 * 0.6 = 1.3 against players and 1 + 1 * 0.6 = 1.6
            // against others, rising to 1.5 and 2.0 at 5.
            damageMultiplier = org.joml.Math.lerp(1f, 1.5f, kills * 0.2f);
        } else {
            damageMultiplier = org.joml.Math.lerp(1f, 2f, kills * 0.2f);
        }

        float newDamage = event.getBaseAmount() * damageMultiplier;
        event.setBaseAmount(newDamage);

    }

    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:bad_juju_perk"))) {
            return;
        }

        // каждой убийство продлевает время
        UUID uuid = player.getUUID();
        lastKillTime.put(uuid, player.level().getGameTime());

        // не больше 5 убийств в стаке
        if (killCount.getOrDefault(uuid, 0) < 5) {
            // At 5 stacks this block is skipped and no HUD message goes out, but the timer above
            // has still been refreshed.
            currentKills = killCount.getOrDefault(uuid, 0) + 1;
            killCount.put(uuid, currentKills);

            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                // отправляем сигнал HUD'у
                ModMessages.sendToPlayer(new SyncHudPacket(
                        PerkType.BAD_JUJU,
                        currentKills
                ), serverPlayer);
            }
        }

        // The ammo call and the sound below follow every kill, even at the stack cap.
        AmmoUtils.addAmmo(gun, 36);

        if (! player.level().isClientSide() && player instanceof ServerPlayer) {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    ModSounds.AMMO_RECEIVED.get(), SoundSource.PLAYERS, 1.5F, 1.0F);
        }

    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:bad_juju_perk"))) {
            return;
        }

        UUID uuid = player.getUUID();
        long currentTime = player.level().getGameTime();

        long lastKill = lastKillTime.getOrDefault(uuid, 0L);

        float duration = 110; // 110 тиков

        // сброс
        if (lastKill > 0 && currentTime - lastKill > duration) {
            // A lastKill of 0 means no recorded kill, so nothing is cleared before the first kill;
            // more than 110 ticks since the last kill drops every stack at once, not one at a
            // time.
            clearKillCount(player);
        }
    }

    /**
     * Removes this player's stacks, zeroes the last count and clears the HUD.
     */
    private static void clearKillCount(Player player) {
        killCount.remove(player.getUUID());
        lastKillTime.remove(player.getUUID());

        currentKills = 0;

        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // отправляем сигнал HUD'у
            ModMessages.sendToPlayer(new SyncHudPacket(
                    PerkType.NONE,
                    0
            ), serverPlayer);
        }
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:bad_juju_perk"))) {
            return;
        }
        // Drawing the perk gun clears the stacks even if the timer has not run out.
        clearKillCount(player);
    }
}
