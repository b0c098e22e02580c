/*
 * Keeps three per-gun rolls in the gun's custom data, each from 0 to 13, that pick which rounds
 * get the lucky-perk effect. reset draws three distinct rolls and runs on draw and reload, and
 * from onPlayerTick whenever all three read -1. onGunFire compares the ammo count with each roll
 * plus 2 and flips the SpecialShoot flag, the HUD and the fire mode between burst and semi for
 * that shot, while onEntityHurtByGun scales base damage by 1.33 when the count matches a roll. The
 * doubleDamage map records per player whether the last fire matched, and onPlayerTick uses it to
 * clear the rolls once the lucky perk is off the gun. Every handler that reads the tag, reset
 * included, returns early when the gun has no custom data component.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.network.SyncHudPacket;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class HawkmoonLuckyEvent {
    /**
     * Rolls are drawn from 0 to this value inclusive; a roll equal to it switches the gun to burst
     * straight away in reset, and at count 12 the hurt check looks for it instead of for 12.
     */
    private static final int magazineSize = 13;

    /**
     * Per player, true only after an onGunFire whose count matched a roll plus 2; reset,
     * non-matching fires and the tick clearing write false. Only onPlayerTick reads it, to decide
     * whether the rolls must be cleared once the lucky perk is removed.
     */
    private static final Map<UUID, Boolean> doubleDamage = new ConcurrentHashMap<>();

    /**
     * Applies at most one 1.33 factor per hit, because the two count checks are an if/else; it
     * needs the lucky attachment, a gun and custom data.
     */
    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:hawkmoon_lucky_perk"))) return;
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        var tag = customData.copyTag();
        // The tag is copied before this check, but without custom data the method leaves before
        // using it; a roll key that is missing reads as 0.
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        // A count of 12 is special-cased: it compares 12 + 1 = 13 with the rolls, so with rolls
        // {13, 5, 2} the hit at count 12 is boosted, and a roll of 12 gives no boost at that
        // count.
        if (iGun.getCurrentAmmoCount(gun) == magazineSize - 1) {
            if (iGun.getCurrentAmmoCount(gun) + 1 == tag.getInt("random1") || iGun.getCurrentAmmoCount(gun) + 1 == tag.getInt("random2") || iGun.getCurrentAmmoCount(gun) + 1 == tag.getInt("random3")) {
                float damageMultiplier = 1.33f;
                float newDamage = event.getBaseAmount() * damageMultiplier;
                event.setBaseAmount(newDamage);
            }
        } else if (iGun.getCurrentAmmoCount(gun) == tag.getInt("random1") || iGun.getCurrentAmmoCount(gun) == tag.getInt("random2") || iGun.getCurrentAmmoCount(gun) == tag.getInt("random3")) {
            // Every other count is compared directly: count 5 with rolls {13, 5, 2} matches and a
            // base of 10 becomes 13.3, while a roll of 0 can only match at count 0.
            float damageMultiplier = 1.33f;
            float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);
        }
    }

    /**
     * The comparison uses each roll plus 2, so a roll of 5 matches when the count reads 7. Every
     * call rewrites SpecialShoot, doubleDamage, the HUD and the fire mode, so a match lasts only
     * until the next non-matching fire sets them back to false, NONE and semi.
     */
    public static void onGunFire(Player player, ItemStack gun) {
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        var tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:hawkmoon_lucky_perk"))) return;

        if (iGun.getCurrentAmmoCount(gun) == tag.getInt("random1") + 2 || iGun.getCurrentAmmoCount(gun) == tag.getInt("random2") + 2 || iGun.getCurrentAmmoCount(gun) == tag.getInt("random3") + 2) {
            tag.putBoolean("SpecialShoot", true);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            doubleDamage.put(player.getUUID(), true);

            // HUD packets go out only on the server, to that player; on the client the flag and
            // the fire mode are still changed.
            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.HAWK_LUCKY_SHOT, 0), serverPlayer);
            }

            // Burst is set only on a matching fire; the else branch forces semi on every other
            // fire.
            iGun.setFireMode(gun, FireMode.BURST);

        } else {
            doubleDamage.put(player.getUUID(), false);
            tag.putBoolean("SpecialShoot", false);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
            }

            iGun.setFireMode(gun, FireMode.SEMI);
        }
    }

    /**
     * Clearing happens only while doubleDamage is true for the player, that is, when the last fire
     * matched; otherwise the old rolls stay in the tag even after the perk is gone.
     */
    public static void onPlayerTick(Player player, ItemStack gun) {
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        var tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        // Covers a gun with neither Hawkmoon perk and writes -1 to each roll, which sets the
        // cleared state apart from any drawn roll.
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:hawkmoon_lucky_perk")) && !TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:hawkmoon_para_perk"))) {
            if (doubleDamage.getOrDefault(player.getUUID(), false)) {
                tag.putBoolean("SpecialShoot", false);
                doubleDamage.put(player.getUUID(), false);
                tag.putInt("random1", -1);
                tag.putInt("random2", -1);
                tag.putInt("random3", -1);
                gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                    ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
                }

                iGun.setFireMode(gun, FireMode.SEMI);
            }
        } else if (TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:hawkmoon_para_perk")) && !TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:hawkmoon_lucky_perk"))) {
            // Runs the same clearing for a gun that has the paracausal perk but not the lucky one;
            // here semi is set before the HUD packet is sent.
            if (doubleDamage.getOrDefault(player.getUUID(), false)) {
                tag.putBoolean("SpecialShoot", false);
                doubleDamage.put(player.getUUID(), false);
                tag.putInt("random1", -1);
                tag.putInt("random2", -1);
                tag.putInt("random3", -1);
                gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

                iGun.setFireMode(gun, FireMode.SEMI);
                if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                    ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
                }
            }
        }

        // All three rolls equal to -1 means they were cleared, and a gun with the lucky perk rolls
        // new ones here; a gun without it keeps them cleared. Rolls in 0..13 never trigger it.
        if (TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:hawkmoon_lucky_perk")) && tag.getInt("random1") == -1 && tag.getInt("random2") == -1 && tag.getInt("random3") == -1) {
            reset(player, gun);
        }
    }

    /**
     * Sends a NONE HUD, then rolls again only if TaCZ finds a common gun index for the gun's id;
     * that lookup only decides whether the roll happens.
     */
    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:hawkmoon_lucky_perk"))) return;
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
        }

        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) return;

        reset(player, gun);
    }

    /**
     * Each draw clears the HUD, drops burst to semi and draws new rolls, and reset may switch
     * straight back to burst if one of the rolls is 13.
     */
    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:hawkmoon_lucky_perk"))) return;
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
        }

        if (iGun.getFireMode(gun) == FireMode.BURST)
            iGun.setFireMode(gun, FireMode.SEMI);
        reset(player, gun);
    }

    /**
     * Without custom data or a gun it returns before changing anything, doubleDamage included.
     */
    private static void reset(Player player, ItemStack gun) {
        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        var tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        tag.putBoolean("SpecialShoot", false);
        doubleDamage.put(player.getUUID(), false);
        // The upper bound of nextInt is exclusive, so magazineSize + 1 yields rolls from 0 to 13.
        tag.putInt("random1", ThreadLocalRandom.current().nextInt(0, magazineSize + 1));
        tag.putInt("random2", ThreadLocalRandom.current().nextInt(0, magazineSize + 1));
        tag.putInt("random3", ThreadLocalRandom.current().nextInt(0, magazineSize + 1));
        // This first write may still hold clashing rolls; the write after the rerolls replaces it.
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        // Clashing rolls are rerolled until the three differ.
        if (tag.getInt("random1") == tag.getInt("random2")) {
            tag.putInt("random1", ThreadLocalRandom.current().nextInt(0, magazineSize + 1));
        }
        // random3 is rerolled against random2 first, then random1 against both, which leaves all
        // three different; rolls {4, 4, 4} might become {9, 4, 11}.
        while (tag.getInt("random3") == tag.getInt("random2")) {
            tag.putInt("random3", ThreadLocalRandom.current().nextInt(0, magazineSize + 1));
        }
        while (tag.getInt("random1") == tag.getInt("random3") || tag.getInt("random1") == tag.getInt("random2")) {
            tag.putInt("random1", ThreadLocalRandom.current().nextInt(0, magazineSize + 1));
        }

        // SpecialShoot set in the else branch below is stored by a write of its own.
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        // When no roll equals 13 only the HUD is cleared; when one does, SpecialShoot is stored,
        // the HUD shows the lucky shot and the gun goes to burst, while doubleDamage stays false.
        if (magazineSize != tag.getInt("random1") && magazineSize != tag.getInt("random2") && magazineSize != tag.getInt("random3")) {
            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
            }
        } else {
            tag.putBoolean("SpecialShoot", true);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.HAWK_LUCKY_SHOT, 0), serverPlayer);
            }
            iGun.setFireMode(gun, FireMode.BURST);
        }
    }
}
