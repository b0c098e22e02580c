/*
 * Implements a charge-based bow perk for the gun whose id is destiny:wish_ender. Each player tick
 * reads the local client's charge progress, applies a bullet-speed modifier that runs from -8 at
 * zero charge up to 0, and records that progress in the gun tag under LAST_CHARGE. It also
 * auto-fires once the charge has sat at its maximum long enough. When that gun later hurts an
 * entity, the hurt handler reads LAST_CHARGE back to scale base damage, so the tick handler must
 * have run during charging for the damage to reflect it.
 */
package com.cydevik.dap.event.perks.wip;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.resource.pojo.data.gun.ChargeData;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Optional;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class BowEvent {
    /**
     * Tag key counting calls made at full charge; an absent key reads as 0.
     */
    private static final String TIME_TO_FIRE = "time_to_fire";
    /**
     * Tag key holding the charge progress from the most recent charging tick, read back when the
     * shot hits.
     */
    private static final String LAST_CHARGE = "last_charge";


    public static void onEntityHurtByGunEvent(EntityHurtByGunEvent.Pre event, ItemStack gun) {
        CompoundTag tag = gun.getOrCreateTag();

        if (gun.getTag() == null) return;
        if (!TaCZHelper.getGunId(gun).equals("destiny:wish_ender")) return;

        // Damage scales with the charge stored on the last shot
        float damageMultiplier = org.joml.Math.lerp(0.1f, 1f, tag.getFloat(LAST_CHARGE) + 0.2f);

        // The lerp is unclamped, 0.1 + 0.9 * (charge + 0.2): charge 0 gives 0.28, charge 0.8 gives
        // 1.0, and charge 1.0 gives 1.08.
        float newDamage = event.getBaseAmount() * damageMultiplier;

        event.setBaseAmount(newDamage);
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.getGunId(gun).equals("destiny:wish_ender")) return;

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        // The operator and progress come from the client-side local player rather than the player
        // argument, so this path depends on the client Minecraft instance.
        if (IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player) == null) return;

        CompoundTag tag = gun.getOrCreateTag();
        if (gun.getTag() == null) return;

        float duration = 80f;
        float progress = getProgress();
        float max = getMaxCharge(gun);

        // Fully charged: fire automatically once held long enough
        if (getProgress() == getMaxCharge(gun)) {
            AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.BULLET_SPEED.get());
            // The counter lives in the gun tag and is cleared only when the shot fires: starting
            // from 0 it reaches 80 after 80 calls at full charge, and the 81st call shoots.
            if (tag.getInt(TIME_TO_FIRE) >= duration) {
                IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player).shoot();
                tag.remove(TIME_TO_FIRE);
            } else tag.putInt(TIME_TO_FIRE, tag.getInt(TIME_TO_FIRE) + 1);
        }

        if (iGun.getCurrentAmmoCount(gun) > 0) {
            // getMaxCharge returns 0 when charge data is unavailable, which leaves this range
            // empty; otherwise the old modifier is removed before the new one is added, e.g.
            // progress 0.5 gives -8 + 8 * 0.5 = -4.
            if (progress > 0f && progress <= max) {
                AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.BULLET_SPEED.get());
                AmmoHelper.addAttribute(player, GunsmithLib.Attributes.BULLET_SPEED.get(), org.joml.Math.lerp(-8f, 0f, progress));
                tag.putFloat(LAST_CHARGE, progress);
            }
        }
    }

    /**
     * Returns the max charge for the gun's current fire mode from the client gun index, or 0 when
     * the stack is not an IGun, its client index or display is missing, or no gun or charge data
     * exists for that mode.
     */
    public static float getMaxCharge(ItemStack gun) {
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return 0f;

        ResourceLocation gunId = iGun.getGunId(gun);
        Optional<ClientGunIndex> gunIndexOptional = TimelessAPI.getClientGunIndex(gunId);
        GunDisplayInstance display = TimelessAPI.getGunDisplay(gun).orElse(null);

        if (!gunIndexOptional.isEmpty() && display != null) {
            ClientGunIndex gunIndex = gunIndexOptional.get();
            GunData gunData = gunIndex.getGunData();
            FireMode fireMode = iGun.getFireMode(gun);
            if (gunData == null) return 0f;
            ChargeData chargeData = gunData.getChargeData(fireMode);
            if (chargeData == null) return 0f;
            return chargeData.getMaxCharge();
        } else return 0f;
    }

    /**
     * Charge progress of the local client player's gun operator, or 0 when there is none.
     */
    public static float getProgress() {
        if (IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player) == null) return 0f;
        return IClientPlayerGunOperator.fromLocalPlayer(Minecraft.getInstance().player).getChargeProgress();
    }
}
