/*
 * Raises fire rate through an RPM attribute for guns with the desperado attachment. The boost is
 * triggered by reloading after a headshot kill, or straight away by an explosion kill with the
 * necrochasm gun. The hurt handler remembers whether the latest hit was a headshot, onKill turns
 * that into a pending headshot kill, and onGunReloadEvent converts it into an active boost. The
 * tick handler expires both the pending kill and the boost and keeps the attribute in step with
 * the flag. All state lives in per-player maps keyed by UUID, cleared on draw and logout.
 */
package com.cydevik.dap.event.perks.normal;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class DesperadoEvent {

    private static final Map<UUID, Long> killTime = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> headshotHit = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> headshotKill = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> desperationActive = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> desperationTime = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:desperado")) return;

        // Overwritten on every hit, so only the latest hit before the kill decides whether the
        // kill counts as a headshot.
        headshotHit.put(player.getUUID(), event.isHeadShot());
    }

    public static void onKill(LivingDeathEvent event, Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:desperado")) return;

        UUID uuid = player.getUUID();

        // Records a pending headshot kill and consumes the hit flag, so a later body-shot kill
        // does not reuse it.
        if (headshotHit.getOrDefault(uuid, false)) {

            killTime.put(uuid, player.level().getGameTime());
            headshotHit.remove(uuid);
            headshotKill.put(uuid, true);
        }

        // This path needs no headshot and is skipped while a boost is already running, so it never
        // restarts the timer; the reload path below does restart it.
        if (TaCZHelper.getGunId(gun).equals("destiny:necrochasm")
                && event.getSource().is(DamageTypeTags.IS_EXPLOSION)
                && !desperationActive.getOrDefault(uuid, false)) {

            desperationTime.put(uuid, player.level().getGameTime());
            desperationActive.put(uuid, true);
            // Adds the RPM attribute at once; the tick handler then keeps applying it while the
            // flag is set.
            AmmoHelper.addAttribute(player, GunsmithLib.Attributes.RPM, 20);
            TaCZHelper.sendPerkMessage(player, PerkType.DESPERADO, 0);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:desperado")) return;

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        long currentTime = player.level().getGameTime();

        ResourceLocation gunId = iGun.getGunId(gun);

        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(gunId);
        if (gunIndexOpt.isEmpty()) return;

        float emptyReloadTime = gunIndexOpt.get().getGunData().getReloadData().getCooldown().getEmptyTime();

        UUID uuid = player.getUUID();
        long kTime = killTime.getOrDefault(uuid, 0L);

        if (kTime > 0) {
            // A pending headshot kill lasts 100 ticks. killTime itself is kept, so this check
            // keeps running until the next kill or reset.
            if (currentTime - kTime > 100) headshotKill.remove(uuid);
        }

        if (desperationActive.getOrDefault(uuid, false)) {

            // Reapplied on every tick while active, and the else branch removes it on every tick
            // while inactive, so the attribute follows the flag.
            AmmoHelper.addAttribute(player, GunsmithLib.Attributes.RPM, 20);

            // The limit is the gun's empty reload cooldown plus 140, compared with elapsed ticks.
            // With an empty time of 2.5 the limit is 142.5, so the boost ends at 143 ticks.
            if (currentTime - desperationTime.getOrDefault(uuid, 0L) > (emptyReloadTime + 140)) {
                desperationActive.remove(uuid);
                TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
            }
        }

        else {
            AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.RPM);
        }
    }

    public static void onGunReloadEvent(Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:desperado")) return;

        UUID uuid = player.getUUID();
        // Needs a pending headshot kill still within its 100-tick window; the reload consumes it
        // and starts or restarts the boost.
        if (headshotKill.getOrDefault(uuid, false)) {

            desperationTime.put(uuid, player.level().getGameTime());
            desperationActive.put(uuid, true);
            headshotKill.remove(uuid);
            TaCZHelper.sendPerkMessage(player, PerkType.DESPERADO, 0);
        }
    }

    public static void onDrawGun(Player player, ItemStack gun) {

        if (!TaCZHelper.hasAttachment(gun, "destiny:desperado")) return;
        onPlayerLogout(player.getUUID());
        TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
    }

    /**
     * Clears all five maps but leaves the RPM attribute in place; the next tick with this gun
     * removes it through the inactive branch.
     */
    public static void onPlayerLogout(UUID uuid) {

        headshotHit.remove(uuid);
        headshotKill.remove(uuid);
        killTime.remove(uuid);
        desperationActive.remove(uuid);
        desperationTime.remove(uuid);
    }
}
