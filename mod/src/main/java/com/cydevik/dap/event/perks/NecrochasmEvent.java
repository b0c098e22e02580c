/*
 * Implements a gun perk tied to the "destiny:cursebringer" attachment and keeps its state as keys
 * in the gun stack's custom data. A gun hit records whether it was a headshot, and a later kill
 * reads that flag. A headshot kill arms a reload boost and sets off an explosion at the target.
 * Any explosive kill also adds ammo and plays a sound. The next reload uses up the armed flag to
 * raise reload speed, the player tick removes the boost after a time taken from the gun's empty
 * reload time, and drawing the gun clears it all. Each handler edits a copy of the tag, so nothing
 * sticks until it is written back with gun.set.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.sound.ModSounds;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.ExplosionUtils;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Optional;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class NecrochasmEvent {
    /**
     * Keys in the gun's custom data tag: CAN_BOOST marks a boost armed for the next reload, while
     * IS_BOOSTED and BOOSTED_TIME (a game tick) track a boost that is active.
     */
    private static final String HEADSHOT = "headshot";
    private static final String KILL_TIME = "kill_time";
    private static final String CAN_BOOST = "can_boost";
    private static final String IS_BOOSTED = "boosted";
    private static final String BOOSTED_TIME = "boost_time";
    private static final String RELOAD_SPEED = "ReloadSpeed";

    /**
     * Runs before damage is applied and stores this hit's headshot state for onKill. Every hit
     * overwrites it, so onKill sees only the last hit before the death.
     */
    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:cursebringer"))) return;
        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        // The method returns before writing when the stack has no custom data component. The perk
        // never creates that component itself, so only a gun that already carries custom data
        // keeps any state.
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;
        tag.putBoolean(HEADSHOT, event.isHeadShot());
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
    public static void onKill(LivingDeathEvent event, Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:cursebringer"))) return;
        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;
        // Explosive kills refill ammo
        if(event.getSource().is(DamageTypeTags.IS_EXPLOSION)) {
            // The refill happens before the headshot check, so any explosive kill with this
            // attachment gets it, headshot or not.
            AmmoUtils.addAmmo(gun, 50);
            // The sound plays only on the server; passing null as the player to playSound sends it
            // to every nearby client, the shooter included.
            if (!player.level().isClientSide() && player instanceof ServerPlayer) {
                player.level()
                        .playSound(
                                null,
                                player.getX(), player.getY(), player.getZ(),
                                ModSounds.AMMO_RECEIVED.get(),
                                SoundSource.PLAYERS,
                                4.0F,
                                1.0F);
            }
        }
        // Without a recorded headshot the kill stops here, after any explosive refill, and no
        // boost is armed.
        if(!tag.getBoolean(HEADSHOT)) return;
        // Arms the boost: onGunReload later reads CAN_BOOST and removes it.
        tag.putLong(KILL_TIME, player.level().getGameTime());
        tag.putBoolean(CAN_BOOST, true);
        tag.putBoolean(RELOAD_SPEED, true);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        long currentTime = player.level().getGameTime();
        if(currentTime - tag.getLong(KILL_TIME) > 60L) {
            tag.putBoolean(HEADSHOT, false);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            return;
        }
        // Explosion settings handed to ExplosionUtils.necrochasmExplosion, centred on the dead
        // target with the player passed in as well.
        float damage = 8.5f;
        float splashMin = 5.5f;
        float splashMax = 8.5f;
        double range = 8.0;
        ExplosionUtils.necrochasmExplosion(target, damage, splashMin, splashMax, range, player);
        // Resets the headshot flag so it is not carried into a later kill.
        tag.putBoolean(HEADSHOT, false);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
    /**
     * The boost applies only when CAN_BOOST is set and the player's current reload-speed attribute
     * is below 2.0. For example, at 1.0 it calls AmmoUtils.addAttribute with 0.3. At 2.0 or more
     * the flag stays armed for a later reload.
     */
    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:cursebringer"))) return;
        double baseValue = player.getAttributes().getValue(GunsmithLib.Attributes.RELOAD_SPEED);
        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;
        if(tag.getBoolean(CAN_BOOST) && baseValue < 2.0) {
            // Removing CAN_BOOST means each headshot kill grants at most one boost.
            tag.remove(CAN_BOOST);
            tag.putLong(BOOSTED_TIME, player.level().getGameTime());
            tag.putBoolean(IS_BOOSTED, true);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            AmmoUtils.addAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED, 0.3);
        }
    }

    /**
     * Ends an active boost once the elapsed game ticks exceed ten times the gun's empty reload
     * time. For example, an empty time of 2.5 gives a threshold of 25, so the attribute is removed
     * on the first tick more than 25 ticks after BOOSTED_TIME. It returns early if the stack is
     * not a gun or has no common gun index.
     */
    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:cursebringer"))) return;
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;
        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;
        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) return;
        long currentTime = player.level().getGameTime();
        float emptyReloadTime = gunIndexOpt.get().getGunData().getReloadData().getCooldown().getEmptyTime();
        if(tag.getBoolean(IS_BOOSTED) && currentTime - tag.getLong(BOOSTED_TIME) > (emptyReloadTime * 10)) {
            AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
            tag.remove(RELOAD_SPEED);
            tag.remove(IS_BOOSTED);
            tag.remove(BOOSTED_TIME);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }
    /**
     * Drawing the gun wipes every perk key so no boost or headshot carries over between draws; the
     * reload-speed bonus goes with them.
     */
    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:cursebringer"))) return;
        CustomData customData = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;
        tag.remove(HEADSHOT);
        tag.remove(KILL_TIME);
        tag.remove(RELOAD_SPEED);
        tag.remove(CAN_BOOST);
        tag.remove(IS_BOOSTED);
        tag.remove(BOOSTED_TIME);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // The reload-speed attribute is removed even when no boost was active.
        AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
    }
}
