/*
 * Drives a two-stage perk for the gun whose NBT id is destiny:trespasser, storing its state in the
 * gun's custom data. A kill while inactive marks the gun. A reload within 70 ticks of that kill
 * activates the perk: it adds 400 to the player's RPM attribute, switches to AUTO and updates the
 * HUD. While active, kills refresh the timer and add 30 rounds. reset ends the phase when 200
 * ticks pass, the mode reads BURST, a shot leaves under 25 rounds, or the gun is drawn.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.network.SyncHudPacket;
import com.cydevik.dap.sound.ModSounds;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class TrespasserEvent {

    /**
     * Set by a kill while inactive and consumed by a reload. It expires 70 ticks after KILL_TIME.
     */
    private static final String HAS_KILLED = "has_killed";
    private static final String KILL_TIME = "kill_time";
    /**
     * Present only between a qualifying reload and reset.
     */
    private static final String IS_ACTIVE = "is_active";
    /**
     * Tick when the active phase started or was last extended by a kill.
     */
    private static final String ACTIVE_TIME = "active_time";


    /**
     * Only hits in AUTO mode while active are scaled. Players take double damage and other targets
     * keep their base, so 8 becomes 16 only against a player.
     */
    public static void onEntityHurtByGun (EntityHurtByGunEvent.Pre event, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.getGunIdFromNBT(gun).equals("destiny:trespasser")) return;

        // если это не оружие или огнестрельное оружие не прошло проверку, выходим
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        if (tag.getBoolean(IS_ACTIVE)) {
            if (iGun.getFireMode(gun) == FireMode.AUTO) {
                float damageMultiplier;
                if (target instanceof Player) {
                    damageMultiplier = 2.0f;
                } else {
                    damageMultiplier = 1.0f;
                }
                float newDamage = event.getBaseAmount() * damageMultiplier;
                event.setBaseAmount(newDamage);
            }
        }
    }

    /**
     * While active, a kill restarts the 200-tick window and adds 30 rounds, and the HUD update and
     * sound happen only on the server. Otherwise the kill marks the gun ready to activate on the
     * next reload.
     */
    public static void onKill (Player player, ItemStack gun) {
        if (!TaCZHelper.getGunIdFromNBT(gun).equals("destiny:trespasser")) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        if (tag.getBoolean(IS_ACTIVE)) {
            tag.putLong(ACTIVE_TIME, player.level().getGameTime());
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            AmmoUtils.addAmmo(gun, 30);
            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.UNREPENTANT, 0), serverPlayer);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.AMMO_RECEIVED.get(),
                        SoundSource.PLAYERS, 4.0F, 1.0F);
            }
        } else {
            tag.putLong(KILL_TIME, player.level().getGameTime());
            tag.putBoolean(HAS_KILLED, true);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    public static void onPlayerTick (Player player, ItemStack gun) {
        if (!TaCZHelper.getGunIdFromNBT(gun).equals("destiny:trespasser")) return;

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        long currentTime = player.level().getGameTime();
        float duration = 70.0f;
        float activeDuration = 200.0f;

        // Если HAS_KILLED дольше 3.5 секунд, то сбрасываем
        if (tag.getBoolean(HAS_KILLED)) {
            // A kill at tick 500 stays usable through tick 570. At 571 the difference of 71
            // exceeds 70, and HAS_KILLED is dropped.
            if (currentTime - tag.getLong(KILL_TIME) > duration) {
                tag.remove(HAS_KILLED);
                gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            }
        }

        if (tag.getBoolean(IS_ACTIVE)) {
            // Если ACTIVE дольше 10 секунд, то сбрасываем всё
            if (currentTime - tag.getLong(ACTIVE_TIME) > activeDuration) {
                tag.remove(HAS_KILLED);
                // Switching to BURST here is what makes the check below call reset in the same
                // tick.
                iGun.setFireMode(gun, FireMode.BURST);
            }
            // Any other change to BURST while active also ends the phase here.
            if (iGun.getFireMode(gun) == FireMode.BURST) {
                reset(player, gun, iGun);
                return;
            }
        }
        // This write saves the HAS_KILLED removal. It is never reached after reset, because the
        // stale tag copied above still holds IS_ACTIVE and the old fire mode and would put them back.
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Activation needs a pending kill. Without HAS_KILLED a reload changes nothing, and kills made
     * while active never set it.
     */
    public static void onGunReload (Player player, ItemStack gun) {
        if (!TaCZHelper.getGunIdFromNBT(gun).equals("destiny:trespasser")) return;

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        if (tag.getBoolean(HAS_KILLED)) {
            // The RPM bonus is applied to the player rather than the gun, which is why reset
            // removes it from the player.
            AmmoUtils.addAttribute(player, GunsmithLib.Attributes.RPM, 400);
            tag.remove(HAS_KILLED);
            tag.putBoolean(IS_ACTIVE, true);
            tag.putLong(ACTIVE_TIME, player.level().getGameTime());
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.UNREPENTANT, 0), serverPlayer);
            }

            iGun.setFireMode(gun, FireMode.AUTO);
        }
    }

    public static void onGunFire (Player player, ItemStack gun) {
        if (!TaCZHelper.getGunIdFromNBT(gun).equals("destiny:trespasser")) return;

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        if (tag.getBoolean(IS_ACTIVE)) {
            // This is checked on every shot while active: once fewer than 25 rounds remain, the
            // active phase ends.
            if (iGun.getCurrentAmmoCount(gun) < 25) {
                reset(player, gun, iGun);
            }
        }
    }

    /**
     * Reads the gun's current custom data afresh rather than a caller's copy, so it sees writes
     * made just before the call.
     */
    private static void reset (Player player, ItemStack gun, IGun iGun) {
        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        tag.remove(IS_ACTIVE);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RPM);

        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
        }

        iGun.setFireMode(gun, FireMode.BURST);
    }

    /**
     * Clears every timing key and then always calls reset. A drawn gun with custom data therefore
     * starts inactive in BURST with the RPM bonus removed, even if it was never active.
     */
    public static void onDrawGun (Player player, ItemStack gun) {
        if (!TaCZHelper.getGunIdFromNBT(gun).equals("destiny:trespasser")) return;

        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        tag.remove(ACTIVE_TIME);
        tag.remove(HAS_KILLED);
        tag.remove(KILL_TIME);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        reset(player, gun, iGun);
    }
}
