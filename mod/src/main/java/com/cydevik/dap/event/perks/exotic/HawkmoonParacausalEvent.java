/*
 * Builds charge from headshots on a gun carrying the paracausal perk and turns the magazine's last
 * round into a heavy charged shot. Each qualifying headshot adds one charge, up to 7, and scales
 * that hit. The tick handler arms the shot, with burst mode, once the count reads 1, some charge
 * is stored and no reload is running; onEntityHurtByGun then applies a multiplier that grows with
 * charge. Charge and the armed flag live in per-player maps, and reset clears both along with the
 * special-shot tag, which uses the same key string as the lucky perk class. Reload and draw always
 * reset, and the tick handler resets whenever the paracausal perk is missing from the gun.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class HawkmoonParacausalEvent {

    /**
     * Player UUID to headshot charge, from 0 to 7; a missing entry counts as 0.
     */
    private static final Map<UUID, Integer> paracausalCharge = new ConcurrentHashMap<>();
    /**
     * Player UUID to true once the last round is armed as the charged shot.
     */
    private static final Map<UUID, Boolean> paracausalShot = new ConcurrentHashMap<>();
    private static final String SPECIAL_SHOT = "SpecialShoot";

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        // Headshots build up charge and bonus damage; the charged shot scales with the stored charge
        if (!TaCZHelper.hasAttachment(gun, "destiny:hawkmoon_para_perk")) return;
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        UUID uuid = player.getUUID();
        int charge = paracausalCharge.getOrDefault(uuid, 0);

        // Headshots at charge 7, or with an empty magazine, add no charge and get no headshot
        // bonus.
        if (event.isHeadShot() && (charge < 7) && (iGun.getCurrentAmmoCount(gun) > 0)) {
            paracausalCharge.put(uuid, ++charge);
            float minMultiplier = 1f;
            float maxMultiplier = 1.66f;
            // Uses the charge after the increment: charge 1 gives about 1.08 and charge 7 about
            // 1.58, so the 1.66 end is never reached.
            float damageMultiplier = org.joml.Math.lerp(minMultiplier, maxMultiplier, charge * 0.125f);
            float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);
            TaCZHelper.sendPerkMessage(player, PerkType.HAWK_PARA_CHARGE, charge);
        }

        // Applies to every hit while armed, headshot or not. When both apply, it multiplies on top
        // of the bonus above and uses the charge already raised by that headshot.
        if (paracausalShot.getOrDefault(uuid, false)) {
            float minMultiplier = 1f;
            float maxMultiplier = 17.36f;
            // Charge 1 gives about 3.34 and charge 7 about 17.38, since 7 × 0.143 is 1.001 and
            // slightly overshoots the lerp's end.
            float damageMultiplier = org.joml.Math.lerp(minMultiplier, maxMultiplier, charge * 0.143f);
            float newDamage = event.getBaseAmount() * damageMultiplier;
            event.setBaseAmount(newDamage);
        }

    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        // Both values are read once here and used again by the arming check further down.
        int charge = paracausalCharge.getOrDefault(player.getUUID(), 0);
        boolean shotFired = paracausalShot.getOrDefault(player.getUUID(), false);

        // The two branches together cover any gun without the paracausal perk, with or without the
        // lucky perk. Each resets only when charge or an armed shot exists, so a player with no
        // state is not reset every tick.
        if (!TaCZHelper.hasAttachment(gun, "destiny:hawkmoon_para_perk") && !TaCZHelper.hasAttachment(gun, "destiny:hawkmoon_lucky_perk")) {
            if (charge > 0 || shotFired) {
                // when no Paraperk, Luckyperk and the player still has charges or a charged shot then it's reset
                reset(player, gun);
            }
        } else if (!TaCZHelper.hasAttachment(gun, "destiny:hawkmoon_para_perk") && TaCZHelper.hasAttachment(gun, "destiny:hawkmoon_lucky_perk")) {
            // when no Paraperk and with Luckyperk then reset
            if (charge > 0 || shotFired) {
                reset(player, gun);
            }
        }

        // Arm the charged shot when only the last bullet is left
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        // Reload state comes from the player as a gun operator; a player that is not one is never
        // armed.
        if (player instanceof IGunOperator gunOperator) {
            UUID uuid = player.getUUID();

            // Arming is held off while a reload is in progress.
            if (gunOperator.getSynReloadState().getStateType() == ReloadState.StateType.NOT_RELOADING) {
                // The armed-flag guard keeps this from re-sending the message and fire mode on
                // every tick while the count stays at 1.
                if (iGun.getCurrentAmmoCount(gun) == 1 && charge > 0 && !shotFired) {
                    paracausalShot.put(uuid, true); // last bullet becomes the charged shot
                    iGun.setFireMode(gun, FireMode.BURST);
                    TaCZHelper.sendPerkMessage(player, PerkType.HAWK_PARA_SHOT, 0);
                }
            }
        }
    }

    public static void onGunFire(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:hawkmoon_para_perk")) return;
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Only the count-2 branch changes the copied tag, so it alone writes back with gun.set.
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        // Detects the last bullets of the magazine to mark the special shot and restore the fire mode
        if (iGun.getCurrentAmmoCount(gun) == 2) {
            tag.putBoolean(SPECIAL_SHOT, true); // fired last regular bullet
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        } else if (iGun.getCurrentAmmoCount(gun) == 1) {
            iGun.setFireMode(gun, FireMode.SEMI); // fired last charged shot
            TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
        }
    }

    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:hawkmoon_para_perk")) return;
        reset(player, gun);
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:hawkmoon_para_perk")) return;
        reset(player, gun);
    }

    public static void reset(Player player, ItemStack gun) {
        var iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A gun without custom data returns here, before the maps are cleared, so its charge and
        // armed flag are kept.
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        paracausalCharge.remove(player.getUUID());
        paracausalShot.remove(player.getUUID());
        tag.remove(SPECIAL_SHOT);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Every completed reset ends in semi-auto with the NONE message, whether or not a shot was
        // armed.
        iGun.setFireMode(gun, FireMode.SEMI);
        TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
    }

    public static void onPlayerLogout(UUID uuid) {
        // Clears both maps so no charge or armed flag outlives the session.
        paracausalCharge.remove(uuid);
        paracausalShot.remove(uuid);
    }
}
