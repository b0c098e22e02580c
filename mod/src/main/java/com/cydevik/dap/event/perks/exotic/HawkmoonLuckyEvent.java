/*
 * Gives a gun carrying the lucky perk three distinct lucky ammo counts. Each count is rolled from
 * 0 to 13 and stored as the ints random1, random2 and random3 in the gun's custom data. reset
 * rolls them after a reload, or from the tick handler when all three read -1. onGunFire arms burst
 * mode and the special-shot tag two rounds ahead of a lucky count, and onEntityHurtByGun scales
 * damage by 1.33 when the current count matches one. A per-player map marks players armed by
 * onGunFire, and the tick handler uses it to clear the rolls to -1 once the lucky perk is gone;
 * the tag key is the same string the paracausal perk class writes, so both perks share that flag
 * on the gun.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class HawkmoonLuckyEvent {

    /**
     * Magazine size used by the rolls and by the full-magazine checks; each roll falls between 0
     * and 13 inclusive, fourteen possible values.
     */
    private static final int magazineSize = 13;
    /**
     * Player UUID to true while onGunFire has armed the special shot. It is cleared by the next
     * non-matching fire, by reset, by logout, or by the tick handler once the lucky perk is
     * removed. Being private, it is read only by that tick handler.
     */
    private static final Map<UUID, Boolean> doubleDamage = new ConcurrentHashMap<>();
    private static final String SPECIAL_SHOT = "SpecialShoot";

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:hawkmoon_lucky_perk")) return;
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A gun with no custom data has never been rolled, so none of its shots can be lucky.
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        // Damage is multiplied by 1.33 when the fired bullet is one of the three lucky bullets
        if (iGun.getCurrentAmmoCount(gun) == (magazineSize - 1)) {
            // At a count of 12 the comparison shifts up by one, so a roll of 13 boosts here and a
            // roll of 12 never does. For example, rolls {3, 7, 13} boost at counts 12, 7 and 3.
            if (iGun.getCurrentAmmoCount(gun) + 1 == tag.getInt("random1") || iGun.getCurrentAmmoCount(gun) + 1 == tag.getInt("random2") || iGun.getCurrentAmmoCount(gun) + 1 == tag.getInt("random3")) {
                float damageMultiplier = 1.33f;
                // Example: a base of 30 becomes 39.9, and only one 1.33 factor applies per hit
                // even when the comparisons are chained.
                float newDamage = event.getBaseAmount() * damageMultiplier;
                event.setBaseAmount(newDamage);
            }
        } else {
            // Every other count is compared directly, and a cleared roll of -1 never matches a
            // count of zero or more.
            if (iGun.getCurrentAmmoCount(gun) == tag.getInt("random1") || iGun.getCurrentAmmoCount(gun) == tag.getInt("random2") || iGun.getCurrentAmmoCount(gun) == tag.getInt("random3")) {
                float damageMultiplier = 1.33f;
                float newDamage = event.getBaseAmount() * damageMultiplier;
                event.setBaseAmount(newDamage);
            }
        }

    }

    public static void onGunFire(Player player, ItemStack gun) {
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        // copyTag returns a detached copy, so each change below only reaches the stack once it is
        // written back with gun.set.
        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;
        if (!TaCZHelper.hasAttachment(gun, "destiny:hawkmoon_lucky_perk")) return;
        // When the ammo count is two above one of the three lucky bullets, arm the special shot
        if (iGun.getCurrentAmmoCount(gun) == tag.getInt("random1") + 2 || iGun.getCurrentAmmoCount(gun) == tag.getInt("random2") + 2 || iGun.getCurrentAmmoCount(gun) == tag.getInt("random3") + 2) {
            // Example: with a roll of 5, a fire while the count reads 7 arms burst mode and the
            // special-shot tag.
            tag.putBoolean(SPECIAL_SHOT, true);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            // Marks the player as armed so the tick handler knows there is state to clear if the
            // perk is later removed.
            doubleDamage.put(player.getUUID(), true);
            iGun.setFireMode(gun, FireMode.BURST);
            TaCZHelper.sendPerkMessage(player, PerkType.HAWK_LUCKY_SHOT, 0);
        } else {
            // Any fire that does not match disarms, so the armed state lasts for one fire event
            // only; the semi-auto switch and the NONE message are sent on every such fire.
            tag.remove(SPECIAL_SHOT);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            doubleDamage.remove(player.getUUID());
            iGun.setFireMode(gun, FireMode.SEMI);
            TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
        }
    }

    /**
     * Clears the rolls to -1 only when the player's flag is set and the lucky perk is gone; an all
     * -1 state is rerolled by reset only on a gun that carries the lucky perk.
     */
    public static void onPlayerTick(Player player, ItemStack gun) {
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;
        // The two branches run the same clearing and together cover every gun without the lucky
        // perk; the armed flag limits the work to players left armed.
        if (!TaCZHelper.hasAttachment(gun, "destiny:hawkmoon_lucky_perk") && !TaCZHelper.hasAttachment(gun, "destiny:hawkmoon_para_perk")) {
            // When no Paraperk, Luckyperk then removes everything
            if (doubleDamage.getOrDefault(player.getUUID(), false)) {
                tag.remove(SPECIAL_SHOT);
                doubleDamage.remove(player.getUUID());
                // -1 is the cleared marker that the check at the end of this method looks for, and
                // the damage check never matches it.
                tag.putInt("random1", -1);
                tag.putInt("random2", -1);
                tag.putInt("random3", -1);
                gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                iGun.setFireMode(gun, FireMode.SEMI);
                TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
            }
        } else if (TaCZHelper.hasAttachment(gun, "destiny:hawkmoon_para_perk") && !TaCZHelper.hasAttachment(gun, "destiny:hawkmoon_lucky_perk")) {
            // With Paraperk and no Luckyperk removes the shots and sets them to -1
            if (doubleDamage.getOrDefault(player.getUUID(), false)) {
                tag.remove(SPECIAL_SHOT);
                doubleDamage.remove(player.getUUID());
                tag.putInt("random1", -1);
                tag.putInt("random2", -1);
                tag.putInt("random3", -1);
                gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                iGun.setFireMode(gun, FireMode.SEMI);
                TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
            }
        }
        // A gun without the lucky perk keeps the rolls cleared above; only a lucky gun rerolls.
        if (TaCZHelper.hasAttachment(gun, "destiny:hawkmoon_lucky_perk") && tag.getInt("random1") == -1 && tag.getInt("random2") == -1 && tag.getInt("random3") == -1) {
            reset(player, gun);
        }
    }

    /**
     * Drops back to semi-auto at once and rerolls after 1900 ms; the reroll is handed to the
     * server, so it runs on the game thread.
     */
    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:hawkmoon_lucky_perk")) return;
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        // Semi-auto is restored at once, so an armed burst ends at the start of the reload, before
        // the new rolls exist.
        iGun.setFireMode(gun, FireMode.SEMI);
        TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
        // The same ItemStack reference is rerolled after the delay, whatever it holds by then;
        // reset itself re-checks custom data and the gun.
        CompletableFuture.runAsync(() -> reset(player, gun), CompletableFuture.delayedExecutor(1900, TimeUnit.MILLISECONDS, player.getServer()));
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:hawkmoon_lucky_perk")) return;
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        // Burst mode is the only sign of an armed shot checked here, so drawing an armed gun
        // re-sends the lucky-shot message and changes nothing else.
        if (iGun.getFireMode(gun) == FireMode.BURST) {
            TaCZHelper.sendPerkMessage(player, PerkType.HAWK_LUCKY_SHOT, 0);
        }
    }

    private static void reset(Player player, ItemStack gun) {
        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Rolls are only written to a gun that already has custom data; a gun without any is left
        // untouched.
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        // Roll the positions of the three lucky bullets
        tag.remove(SPECIAL_SHOT);
        // Only onGunFire sets this flag again, so an arm at a full magazine below leaves it
        // cleared.
        doubleDamage.remove(player.getUUID());
        // nextInt's upper bound is exclusive, so each roll is one of 0 through 13.
        tag.putInt("random1", ThreadLocalRandom.current().nextInt(0, magazineSize + 1));
        tag.putInt("random2", ThreadLocalRandom.current().nextInt(0, magazineSize + 1));
        tag.putInt("random3", ThreadLocalRandom.current().nextInt(0, magazineSize + 1));
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // reroll if needed, until the three slots differ
        if (tag.getInt("random1") == tag.getInt("random2")) {
            tag.putInt("random1", ThreadLocalRandom.current().nextInt(0, magazineSize + 1));
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        // After this loop random2 and random3 differ, and the next loop changes only random1, so
        // all three end distinct. Example: rolls 4, 4, 9 reroll random1 once, say to 9; this loop
        // then skips, and the next loop rerolls random1 until it is neither 9 nor 4.
        while (tag.getInt("random3") == tag.getInt("random2")) {
            tag.putInt("random3", ThreadLocalRandom.current().nextInt(0, magazineSize + 1));
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        while (tag.getInt("random1") == tag.getInt("random3") || tag.getInt("random1") == tag.getInt("random2")) {
            tag.putInt("random1", ThreadLocalRandom.current().nextInt(0, magazineSize + 1));
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        // A roll of 13 matches a full magazine, which onGunFire can never arm because it would
        // need a count of 15. So it is armed here directly with burst mode, the tag and the
        // message.
        if (magazineSize == tag.getInt("random1") || magazineSize == tag.getInt("random2") || magazineSize == tag.getInt("random3")) {
            tag.putBoolean(SPECIAL_SHOT, true);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            TaCZHelper.sendPerkMessage(player, PerkType.HAWK_LUCKY_SHOT, 0);
            iGun.setFireMode(gun, FireMode.BURST);
        } else {
            TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
        }
    }

    public static void onPlayerLogout(UUID uuid) {
        // Drops the armed flag so the map keeps no entry for a player who left.
        doubleDamage.remove(uuid);
    }
}
