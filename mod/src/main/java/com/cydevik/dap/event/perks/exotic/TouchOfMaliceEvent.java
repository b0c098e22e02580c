/*
 * Implements a last-round perk for guns with the destiny:malice_perk attachment. A shot fired
 * while the gun counts exactly one round activates it: a round is added back, the shooter takes a
 * little magic damage, and hits deal extra damage while the per-player flag stays set. Two kills
 * while active grant strong regeneration and end the perk. Reloading, drawing the gun, the tick
 * handler's post-kill timeout and logout all clear the same three maps through onPlayerLogout.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TouchOfMaliceEvent {
    private static final Map<UUID, Boolean> touchMalice = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> killCount = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastKillTime = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:malice_perk")) return;

        // The multiplier applies only while the attacker's flag is set: a base of 10 gives 13
        // against a player or 23.2 against anything else.
        if (touchMalice.getOrDefault(event.getAttacker().getUUID(), false)) {
            float damageMultiplier;
            if (target instanceof Player) {
                damageMultiplier = 1.3F;
            } else {
                damageMultiplier = 2.32F;
            }
            float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);
        }
    }

    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:malice_perk")) return;

        UUID uuid = player.getUUID();
        // The kill time is stored even while the perk is inactive, so such a kill also starts the
        // window after which onPlayerTick clears the state.
        lastKillTime.put(uuid, player.level().getGameTime());
        int currentKills = killCount.getOrDefault(uuid, 0) + 1;
        // Kills count only while active: the first stores 1, and the second reaches 2, grants
        // regeneration and clears all state, which ends the damage bonus.
        if (touchMalice.getOrDefault(uuid, false)) {
            if (currentKills < 2) {
                killCount.put(uuid, currentKills);
            } else {
                AmmoHelper.addPotionEffect(player, MobEffects.REGENERATION, 40, 3, false, false, true);
                onPlayerLogout(uuid);
            }
        }
    }

    public static void onGunFire(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:malice_perk")) return;

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        // Every shot fired while the gun reports exactly one round repeats this: the flag is set,
        // a round is added, and the shooter loses 1 health if above 3.
        if (iGun.getCurrentAmmoCount(gun) == 1) {
            if (!touchMalice.getOrDefault(player.getUUID(), false)) {
                touchMalice.put(player.getUUID(), true);
            }

            TaCZHelper.sendPerkMessage(player, PerkType.TOUCH_OF_MALICE, 0);
            AmmoHelper.addAmmo(gun, 1);

            if (player.getHealth() > 3.0F) {
                player.hurt(player.level().damageSources().magic(), 1.0F);
            }
        }
    }

    /**
     * Reloading ends the perk and clears its message, so the bonus lasts only within the current
     * magazine.
     */
    public static void onGunReload(Player player, ItemStack gun) {
        if (TaCZHelper.hasAttachment(gun, "destiny:malice_perk")) {
            onPlayerLogout(player.getUUID());
            TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:malice_perk")) return;

        UUID uuid = player.getUUID();
        long currentTime = player.level().getGameTime();
        long lastKill = lastKillTime.getOrDefault(uuid, 0L);
        float duration = 9.0F;
        // State is cleared once more than 9 ticks pass after the last kill. A lastKill of 0 means
        // no kill has been recorded yet.
        if (lastKill > 0 && (currentTime - lastKill > duration)) {
            onPlayerLogout(uuid);
            TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
        }
    }

    /**
     * Shared reset used by the kill, reload, tick and draw handlers as well as on logout; it
     * clears all three maps for the player.
     */
    public static void onPlayerLogout(UUID uuid) {
        lastKillTime.remove(uuid);
        killCount.remove(uuid);
        touchMalice.remove(uuid);
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        if (TaCZHelper.hasAttachment(gun, "destiny:malice_perk")) {
            onPlayerLogout(player.getUUID());
            TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
        }
    }
}
