/*
 * Handles the cursebringer attachment. Headshot kills arm a reload-speed boost, mark the gun with
 * a ReloadSpeed flag and trigger a NecroExplosion at the target, while kills by explosion damage
 * refund ammo. The hurt handler records whether each player's latest hit was a headshot, and
 * onKill reads that flag. onGunReload spends the armed boost, and the tick handler removes it
 * after a time derived from the gun's empty-reload cooldown. All state lives in static maps keyed
 * by player UUID and is cleared on draw or logout.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.init.ModSounds;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.ExplosionHelper;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class NecrochasmEvent {

    /**
     * Whether the player's most recent hit was a headshot; each hit overwrites it, so a kill is
     * judged by its final hit.
     */
    private static final Map<UUID, Boolean> headshot = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> killTime = new ConcurrentHashMap<>();

    /**
     * Armed by a headshot kill and consumed by the next qualifying reload.
     */
    private static final Map<UUID, Boolean> canBoost = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> isBoosted = new ConcurrentHashMap<>();
    /**
     * Game tick at which the boost began; expiry is measured from it.
     */
    private static final Map<UUID, Long> boostedTime = new ConcurrentHashMap<>();

    private static final String RELOAD_SPEED = "ReloadSpeed";

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:cursebringer")) {
            return;
        }

        headshot.put(player.getUUID(), event.isHeadShot());
    }

    public static void onKill(LivingDeathEvent event, Player player, ItemStack gun, LivingEntity target) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:cursebringer")) {
            return;
        }

        // Guns without custom data are skipped entirely, including the explosion ammo refund below.
        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        var uuid = player.getUUID();

        // Kills by explosion-tagged damage refund 50 rounds whether or not a headshot was
        // recorded.
        if (event.getSource().is(DamageTypeTags.IS_EXPLOSION)) {
            AmmoHelper.addAmmo(gun, 50);
            TaCZHelper.playLocalSound(player, ModSounds.AMMO_RECEIVED.get(), 4.0f, 1.0f);
        }

        // Without a recorded headshot, the kill grants no boost and no explosion.
        if (!headshot.getOrDefault(uuid, false)) {
            return;
        }

        killTime.put(uuid, player.level().getGameTime());
        canBoost.put(uuid, true);
        // The copy is taken after the refund, so writing it back keeps the refunded rounds.
        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putBoolean(RELOAD_SPEED, true);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        var currentTime = player.level().getGameTime();
        var lastKill = killTime.get(uuid);

        if (currentTime - lastKill > 60) {
            headshot.remove(uuid);
            return;
        }

        // Spawns the explosion at the killed target, passing the player; the headshot flag is then
        // cleared, so a later kill needs a fresh headshot.
        ExplosionHelper.NecroExplosion(3f, target, player);
        headshot.remove(uuid);
    }

    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:cursebringer")) {
            return;
        }

        double baseValue = player.getAttributes().getValue(GunsmithLib.Attributes.RELOAD_SPEED);
        var uuid = player.getUUID();

        // Adds 0.3 reload speed only while the current value is under 2, clearing canBoost first
        // so one headshot kill yields one boost.
        if (canBoost.getOrDefault(uuid, false)  && baseValue < 2) {
            canBoost.remove(uuid);
            boostedTime.put(uuid, player.level().getGameTime());
            isBoosted.put(uuid, true);
            AmmoHelper.addAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED, 0.3);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:cursebringer")) {
            return;
        }
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) {
            return;
        }

        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) {
            return;
        }

        var uuid = player.getUUID();
        var currentTime = player.level().getGameTime();
        var boostTime = boostedTime.getOrDefault(uuid, 0L);
        var emptyReloadTime = gunIndexOpt.get().getGunData().getReloadData().getCooldown().getEmptyTime();
        boolean boosted = isBoosted.getOrDefault(uuid, false);

        // The boost ends once elapsed ticks exceed ten times the empty-reload cooldown, for
        // example more than 30 ticks for an empty time of 3. The attribute, the gun flag and the
        // timer entries are removed together.
        if (boosted && (currentTime - boostTime) > emptyReloadTime * 10) {
            AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
            tag.remove(RELOAD_SPEED);
            isBoosted.remove(uuid);
            boostedTime.remove(uuid);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    public static void onDrawGun (Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:cursebringer")) {
            return;
        }

        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) {
            return;
        }

        // The write-back follows the state cleanup, which is harmless because the tag is a local
        // copy that the cleanup does not touch.
        tag.remove(RELOAD_SPEED);
        onPlayerLogout(player.getUUID());
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Drops the player's entry from all five maps.
     */
    public static void onPlayerLogout(UUID uuid) {
        headshot.remove(uuid);
        isBoosted.remove(uuid);
        canBoost.remove(uuid);
        boostedTime.remove(uuid);
        killTime.remove(uuid);
    }
}
