/*
 * Implements a gun perk that is active only when the gun carries the destiny:red_death_perk
 * attachment, using static handlers keyed by player UUID. A hit grants speed, and scales damage
 * when the shooter is below 13 health. A kill grants regeneration and arms a boost that the next
 * reload spends to heal nearby allies and add reload speed. The tick handler removes that boost
 * after a window derived from the gun's empty reload time. A melee opens a short window in which
 * the next gun hit grants regeneration. All state lives in five concurrent maps shared by all
 * players, which the logout handler clears.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class RedDeathEvent {
    /**
     * Set by a kill and spent by the next reload; each entry in this and the other maps is keyed
     * by the player's UUID.
     */
    private static final Map<UUID, Boolean> canBoost = new ConcurrentHashMap<>();
    /**
     * True while the reload speed attribute added by onGunReload is in place; it stops the
     * attribute being added twice and tells onPlayerTick there is something to remove.
     */
    private static final Map<UUID, Boolean> isBoosted = new ConcurrentHashMap<>();
    /**
     * Game time of the last reload that spent a boost; onPlayerTick measures the boost window from
     * it.
     */
    private static final Map<UUID, Long> boostedTime = new ConcurrentHashMap<>();
    /**
     * Melee flag and its game time: onPlayerTick drops the flag after more than 4 ticks, and
     * onEntityHurtByGun spends it.
     */
    private static final Map<UUID, Boolean> melee = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> meleeTime = new ConcurrentHashMap<>();

    private static final String RELOAD_SPEED = "ReloadSpeed";

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, ItemStack gun, Player player, LivingEntity target) {
        if (TaCZHelper.hasAttachment(gun, "destiny:red_death_perk")) {
            UUID uuid = player.getUUID();
            AmmoHelper.addPotionEffect(player, MobEffects.MOVEMENT_SPEED, 60, 0, false, false, true);
            // Bonus damage applies only below 13 health, so from 8 to just under 13 calcDamage
            // picks its lowest multiplier.
            if (player.getHealth() < 13.0F) {
                float newDamage = calcDamage(event, player, target);
                event.setBaseAmount(newDamage);
            }

            // A hit inside the melee window grants regeneration and removes the flag, so one melee
            // rewards at most one hit.
            if (melee.getOrDefault(uuid, false)) {
                AmmoHelper.addPotionEffect(player, MobEffects.REGENERATION, 40, 1, false, false, true);
                melee.remove(uuid);
            }
        }
    }

    /**
     * Each lower health check overwrites the previous multiplier, so the lowest band reached wins;
     * against a mob at 6 health, 1.1 becomes 1.2 and a base of 10 returns 12, while against a
     * player at 3 health the base is multiplied by 1.06.
     */
    private static float calcDamage(EntityHurtByGunEvent.Pre event, Player player, LivingEntity target) {
        float damageMultiplier;
        if (target instanceof Player) {
            damageMultiplier = 1.02F;
            if (player.getHealth() < 8.0F) {
                damageMultiplier = 1.04F;
            }

            if (player.getHealth() < 4.0F) {
                damageMultiplier = 1.06F;
            }
        } else {
            damageMultiplier = 1.1F;
            if (player.getHealth() < 8.0F) {
                damageMultiplier = 1.2F;
            }

            if (player.getHealth() < 4.0F) {
                damageMultiplier = 1.4F;
            }
        }

        return event.getBaseAmount() * damageMultiplier;
    }

    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:red_death_perk")) return;

        // The tag is a copy, so edits reach the stack only through gun.set below; a gun with no
        // custom data component stops here before any effect is given.
        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        if (player.getHealth() < player.getMaxHealth()) {
            AmmoHelper.addPotionEffect(player, MobEffects.REGENERATION, 40, 2, false, false, true);
        }

        canBoost.put(player.getUUID(), true);
        tag.putBoolean(RELOAD_SPEED, true);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:red_death_perk")) return;

        UUID uuid = player.getUUID();
        if (!(player.level() instanceof ServerLevel serverLevel)) return;

        // Only a reload after a kill does anything: allied players within 4 blocks, not counting
        // the reloader, get regeneration.
        if (canBoost.getOrDefault(uuid, false)) {
            for (Player nearby : serverLevel.getEntitiesOfClass(Player.class, player.getBoundingBox().inflate(4.0))) {
                if (nearby != player && nearby.isAlliedTo(player)) {
                    AmmoHelper.addPotionEffect(nearby, MobEffects.REGENERATION, 40, 2, false, false, true);
                }
            }

            // Reloading again while still boosted only refreshes boostedTime, so the attribute is
            // added once and the window restarts.
            if (!isBoosted.getOrDefault(uuid, false)) {
                AmmoHelper.addAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED, 1.0);
                isBoosted.put(uuid, true);
            }

            boostedTime.put(uuid, player.level().getGameTime());
            // Removing the flag means each kill funds exactly one boosting reload.
            canBoost.remove(uuid);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:red_death_perk")) return;

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) return;

        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        UUID uuid = player.getUUID();
        // The empty reload cooldown sets the window: with an empty time of 2.5 the threshold is
        // 20, so the boost ends on the first tick more than 20 game ticks after the boosting
        // reload.
        float emptyReloadTime = gunIndexOpt.get().getGunData().getReloadData().getCooldown().getEmptyTime();
        long currentTime = player.level().getGameTime();
        long _boostedTime = boostedTime.getOrDefault(uuid, 0L);

        // Besides the boost flag, the recorded boost time must be greater than the empty reload
        // time before the window is checked.
        if (isBoosted.getOrDefault(uuid, false) && _boostedTime - emptyReloadTime > 0.0F) {
            if (currentTime - _boostedTime > emptyReloadTime * 8.0F) {
                AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
                isBoosted.remove(uuid);
                // The attribute, the flag and the tag entry are removed together so they stay in
                // step; the next boost needs another kill and another reload.
                tag.remove(RELOAD_SPEED);
                gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            }
        }

        // The melee window ends once more than 4 ticks have passed, so the gun hit must follow the
        // melee quickly.
        if (melee.getOrDefault(uuid, false)) {
            if (currentTime - meleeTime.getOrDefault(uuid, 0L) > 4) {
                melee.remove(uuid);
            }
        }
    }

    public static void onGunMelee(Player player, ItemStack gun) {
        if (TaCZHelper.hasAttachment(gun, "destiny:red_death_perk")) {
            UUID uuid = player.getUUID();
            melee.put(uuid, true);
            meleeTime.put(uuid, player.level().getGameTime());
        }
    }

    /**
     * Drawing the gun clears the ReloadSpeed entry from its custom data but leaves the per-player
     * maps and any added attribute untouched.
     */
    public static void onDrawGun(ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:red_death_perk")) return;

        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        tag.remove(RELOAD_SPEED);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Clears all five maps for the player so no state carries over to a later session.
     */
    public static void onPlayerLogout(UUID uuid) {
        canBoost.remove(uuid);
        isBoosted.remove(uuid);
        boostedTime.remove(uuid);
        melee.remove(uuid);
        meleeTime.remove(uuid);
    }
}
