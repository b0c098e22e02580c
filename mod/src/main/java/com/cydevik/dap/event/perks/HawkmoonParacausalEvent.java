/*
 * Keeps per-player paracausal state for guns with the paracausal perk: headshots build a charge of
 * up to 7 that raises their own damage, and once the gun is down to one round a charged player
 * gets a paracausal shot with a much larger multiplier. onEntityHurtByGun builds the charge and
 * applies both multipliers, onPlayerTick arms the shot in burst mode and drops the state when the
 * perk is gone, and onGunFire stores SpecialShoot at two rounds and returns to semi at one.
 * Reload, draw and perk removal all go through reset. Charge and shot live in maps keyed by player
 * UUID, not on the gun, so they stay with the player until reset.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.network.SyncHudPacket;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class HawkmoonParacausalEvent {

    /**
     * Headshot charge per player, held at 7 or below by the check in onEntityHurtByGun; a missing
     * entry counts as 0.
     */
    private static final Map<UUID, Integer> paracausalCharge = new ConcurrentHashMap<>();
    /**
     * Set once onPlayerTick arms the shot and left true until reset, so every hit in that time
     * gets the large multiplier.
     */
    private static final Map<UUID, Boolean> paracausalShot = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:hawkmoon_para_perk"))) {
            var iGun = IGun.getIGunOrNull(gun);
            if (iGun == null) return;
            UUID uuid = player.getUUID();

            if (event.isHeadShot()) {
                // Charge only grows while it is below 7 and the gun still reports ammo, so the
                // seventh headshot is the last to add. The increment comes before the multiplier:
                // charge 1 gives 1 + 0.66 × 0.125 ≈ 1.08 and charge 7 gives ≈ 1.58.
                if (paracausalCharge.getOrDefault(uuid, 0) < 7 && iGun.getCurrentAmmoCount(gun) > 0) {
                    paracausalCharge.put(uuid, paracausalCharge.getOrDefault(uuid, 0) + 1);
                    float damageMultiplier = org.joml.Math.lerp(1, 1.66F, paracausalCharge.getOrDefault(uuid, 0) * 0.125f);
                    float newDamage = event.getBaseAmount() * damageMultiplier;
                    event.setBaseAmount(newDamage);

                    if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                        ModMessages.sendToPlayer(new SyncHudPacket(PerkType.HAWK_PARA_CHARGE, paracausalCharge.getOrDefault(uuid, 0)), serverPlayer);
                    }
                }
            }

            // Applied after the headshot factor, using the charge just raised; t = charge × 0.143,
            // so charge 1 gives about 3.34 and charge 7 gives t = 1.001, slightly above 17.36,
            // while a charge of 0 leaves the damage unchanged.
            if (paracausalShot.getOrDefault(uuid, false)) {
                float damageMultiplier = org.joml.Math.lerp(1, 17.36F, paracausalCharge.getOrDefault(uuid, 0) * 0.143f);
                float newDamage = event.getBaseAmount() * damageMultiplier;
                event.setBaseAmount(newDamage);
            }
        }
    }

    /**
     * Both branches cover the same case, a gun without the paracausal perk whatever the lucky
     * perk, and reset runs only if there is state to drop. reset returns early without custom
     * data, and then the maps keep their values.
     */
    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:hawkmoon_para_perk")) && !TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:hawkmoon_lucky_perk"))) {
            if (paracausalCharge.getOrDefault(player.getUUID(), 0) > 0 || paracausalShot.getOrDefault(player.getUUID(), false)) {
                reset(player, gun);
            }
        } else if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:hawkmoon_para_perk")) && TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:hawkmoon_lucky_perk"))) {
            if (paracausalCharge.getOrDefault(player.getUUID(), 0) > 0 || paracausalShot.getOrDefault(player.getUUID(), false)) {
                reset(player, gun);
            }
        }

        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        if (player instanceof IGunOperator gunOperator) {

            UUID uuid = player.getUUID();

            // Arms the shot only outside a reload, at exactly one round, with some charge and
            // while not yet armed; the flag is not cleared here, so it arms at most once between
            // resets.
            if (gunOperator.getSynReloadState().getStateType() == ReloadState.StateType.NOT_RELOADING) {
                if (iGun.getCurrentAmmoCount(gun) == 1) {
                    if (paracausalCharge.getOrDefault(uuid, 0) > 0 && !paracausalShot.getOrDefault(uuid, false)) {
                        paracausalShot.put(uuid, true);
                        iGun.setFireMode(gun, FireMode.BURST);

                        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.HAWK_PARA_SHOT, 0), serverPlayer);
                        }
                    }
                }
            }
        }
    }

    /**
     * Once paracausalShot is true onPlayerTick does not set burst again, so the semi set here at
     * one round holds until the next arming.
     */
    public static void onGunFire(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:hawkmoon_para_perk"))) return;

        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        var tag = customData.copyTag();
        // The SpecialShoot flag set at two rounds is written back to the gun.
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        if (iGun.getCurrentAmmoCount(gun) == 2) {
            tag.putBoolean("SpecialShoot", true);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        } else if (iGun.getCurrentAmmoCount(gun) == 1) {

            iGun.setFireMode(gun, FireMode.SEMI);

            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
            }
        }
    }

    /**
     * Reload clears charge and shot, so, when reset gets past its checks, charge does not carry
     * over into the next magazine.
     */
    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:hawkmoon_para_perk"))) return;

        reset(player, gun);
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:hawkmoon_para_perk"))) return;

        reset(player, gun);
    }

    /**
     * Clears SpecialShoot, both map entries, burst mode and the HUD; without a gun or custom data
     * it returns before touching any of them.
     */
    public static void reset(Player player, ItemStack gun) {
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        var tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        tag.putBoolean("SpecialShoot", false);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        paracausalCharge.remove(player.getUUID());
        paracausalShot.remove(player.getUUID());

        iGun.setFireMode(gun, FireMode.SEMI);

        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
        }
    }
}
