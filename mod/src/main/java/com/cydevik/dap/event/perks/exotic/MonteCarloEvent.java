/*
 * Builds a per-player kill chain that raises damage for guns with the markov_chain attachment,
 * with all state in static UUID-keyed maps. Each kill extends the chain up to 5 and stamps the
 * kill time, and each hit scales damage by the chain length. The tick handler resets the chain
 * when no kill lands within 90 ticks. A melee hit opens a short window in which a kill refunds
 * ammo and maxes the chain, and switching targets closes that window. Drawing the gun or logging
 * out clears the player's entries.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.init.ModSounds;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.joml.Math;

public class MonteCarloEvent {

    /**
     * Current chain length, from 0 to 5; a missing entry counts as 0.
     */
    private static final Map<UUID, Integer> markovChain = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> melee = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> meleeTime = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> killTime = new ConcurrentHashMap<>();
    /**
     * Target of the player's last hit; changing target cancels a pending melee bonus.
     */
    private static final Map<UUID, UUID> lastTarget = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:markov_chain")) {
            return;
        }

        UUID uuid = player.getUUID();
        // The first hit only records the target, so it never clears the melee flag.
        if (!lastTarget.containsKey(uuid)) {
            lastTarget.put(uuid, target.getUUID());
        }

        UUID previousTarget = lastTarget.get(player.getUUID());

        if (previousTarget != null && !previousTarget.equals(target.getUUID())) {
            lastTarget.put(uuid, target.getUUID());
            melee.remove(uuid);
        }

        int chainLength = markovChain.getOrDefault(uuid, 0);

        float damageMultiplier;

        if (target instanceof Player) {
            // Chain length maps linearly to a multiplier. At 3 the blend factor is 0.6, giving
            // 1.198 against players and 1.39 against other targets; at 5 it reaches 1.33 or 1.65.
            damageMultiplier = Math.lerp(1f,1.33f,0.2f * chainLength);
        } else {
            damageMultiplier = Math.lerp(1f,1.65f,0.2f * chainLength);
        }

        float newDamage = event.getBaseAmount() * damageMultiplier;
        event.setBaseAmount(newDamage);
    }

    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:markov_chain")) {
            return;
        }

        UUID uuid = player.getUUID();

        killTime.put(uuid, player.level().getGameTime());

        int chainLength = markovChain.getOrDefault(uuid, 0);

        // Caps the chain at 5; a kill at the cap refreshes the timer without growing the chain.
        if (chainLength < 5) {
            markovChain.put(uuid, chainLength + 1);
            chainLength = markovChain.getOrDefault(uuid, 0);
        }

        // A kill inside the melee window refunds 41 rounds and sets the chain straight to 5, using
        // up the window.
        if (melee.getOrDefault(uuid, false)) {
            AmmoHelper.addAmmo(gun, 41);
            TaCZHelper.playLocalSound(player, ModSounds.AMMO_RECEIVED.get(), 4.0f, 1.0f);
            markovChain.put(uuid, 5);
            melee.remove(uuid);
            chainLength = markovChain.getOrDefault(uuid, 0);
        }

        TaCZHelper.sendPerkMessage(player, PerkType.MARKOV_CHAIN, chainLength);
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:markov_chain")) {
            return;
        }

        UUID uuid = player.getUUID();
        
        long currentTime = player.level().getGameTime();
        // 90 ticks, compared against the last kill time, so each kill restarts the countdown.
        float duration = 1.5f * 60f;

        long lastKill = killTime.getOrDefault(uuid, 0L);
        long meleeStart = meleeTime.getOrDefault(uuid, 0L);
        boolean inMelee = melee.getOrDefault(uuid, false);
        int chainLength = markovChain.getOrDefault(uuid, 0);

        if (chainLength > 0 && (currentTime - lastKill) > duration) {
            markovChain.remove(uuid);
            TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
        }

        // The melee window lasts until more than 4 ticks have passed since the melee hit.
        if (inMelee && (currentTime - meleeStart > 4)) {
            melee.remove(uuid);
        }
    }
    
    public static void onGunMelee(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:markov_chain")) {
            return;
        }

        UUID uuid = player.getUUID();
        
        melee.put(uuid, true);
        meleeTime.put(uuid, player.level().getGameTime());
    }

    public static void onDrawGun (Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:markov_chain")) {
            return;
        }

        // Clears all chain and melee state and sends a NONE perk message with a count of 0.
        onPlayerLogout(player.getUUID());
        TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
    }

    public static void onPlayerLogout(UUID uuid) {
        lastTarget.remove(uuid);
        markovChain.remove(uuid);
        melee.remove(uuid);
        meleeTime.remove(uuid);
        killTime.remove(uuid);
    }
}
