/*
 * Drives a fire-rate buff for guns carrying the desperado attachment, keyed per player in memory.
 * Each hit records whether it was a headshot, and a kill right after a headshot arms the buff for
 * 100 ticks. A reload inside that window starts it. The gun with id destiny:necrochasm can also
 * start it straight away with an explosion kill. While the buff is active, the tick handler
 * applies 20 RPM; it ends once the elapsed ticks exceed the gun's empty-reload cooldown time plus
 * 140, after which the tick removes the RPM bonus.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.network.SyncHudPacket;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public class DesperadoEvent {

    /**
     * Game time of the last headshot kill; it is read only to expire headshotKill after 100 ticks.
     */
    private static final Map<UUID, Long> killTime = new ConcurrentHashMap<>();
    /**
     * Whether the most recent hit was a headshot.
     */
    private static final Map<UUID, Boolean> headshotHit = new ConcurrentHashMap<>();
    /**
     * Whether a headshot kill is waiting to be spent by a reload.
     */
    private static final Map<UUID, Boolean> headshotKill = new ConcurrentHashMap<>();
    /**
     * Whether the RPM buff is running.
     */
    private static final Map<UUID, Boolean> desperationActive = new ConcurrentHashMap<>();
    /**
     * Game time at which the running buff started.
     */
    private static final Map<UUID, Long> desperationTime = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:desperado"))) return;

        // Every hit overwrites the entry, so only the last hit before a kill decides whether that
        // kill counts as a headshot kill.
        headshotHit.put(player.getUUID(), event.isHeadShot());
    }

    public static void onKill(LivingDeathEvent event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:desperado"))) return;

        UUID uuid = player.getUUID();
        if (headshotHit.getOrDefault(uuid, false)) {
            killTime.put(uuid, player.level().getGameTime());
            headshotHit.put(uuid, false);
            headshotKill.put(uuid, true);
        }

        // The explosion path sets the start time only when the buff is not already running, so it
        // starts a buff but never extends one that is active.
        if (TaCZHelper.getGunIdFromNBT(gun).equals("destiny:necrochasm") && event.getSource().is(DamageTypeTags.IS_EXPLOSION)) {
            if (!desperationActive.getOrDefault(uuid, false)) {
                desperationTime.put(uuid, player.level().getGameTime());
                desperationActive.put(uuid, true);
                AmmoUtils.addAttribute(player, GunsmithLib.Attributes.RPM, 20);
                if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                    ModMessages.sendToPlayer(new SyncHudPacket(PerkType.DESPERADO, 0), serverPlayer);
                }
            }
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:desperado"))) return;

        IGun iGun = IGun.getIGunOrNull(gun);

        if (iGun == null) return;

        long currentTime = player.level().getGameTime();

        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));

        if (gunIndexOpt.isEmpty()) return;

        // The index lookup runs every tick and returns early if the gun has no common index, so
        // the whole tick does nothing for such a gun.
        float emptyReloadTime = gunIndexOpt.get().getGunData().getReloadData().getCooldown().getEmptyTime();

        UUID uuid = player.getUUID();
        long kTime = killTime.getOrDefault(uuid, 0L);

        // The kill time is never removed, so once 100 ticks have passed the flag is forced to
        // false on every tick. With a headshot kill at game time 2000, a reload must come by 2100
        // to start the buff.
        if (kTime > 0L && currentTime - kTime > 100L) {
            headshotKill.put(uuid, false);
        }

        if (desperationActive.getOrDefault(uuid, false)) {
            // The bonus is applied on each tick while active. When the buff is off, the else
            // branch removes the attribute every tick, which also clears RPM added by other
            // sources.
            AmmoUtils.addAttribute(player, GunsmithLib.Attributes.RPM, 20);

            // A missing start time reads as 0. If the empty-reload cooldown time is 60, the buff
            // ends on the first tick where more than 200 ticks have passed since it started.
            if (currentTime - desperationTime.getOrDefault(uuid, 0L) > emptyReloadTime + 140f) {
                desperationActive.put(uuid, false);
                if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                    ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
                }
            }
        }
        else {
            AmmoUtils.removeAttribute(player, GunsmithLib.Attributes.RPM);
        }
    }

    public static void onGunReloadEvent(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:desperado"))) return;

        UUID uuid = player.getUUID();
        // A reload spends the armed headshot kill and starts, or restarts, the buff from the
        // current time; the RPM itself is added by the next tick.
        if (headshotKill.getOrDefault(uuid, false)) {

            desperationTime.put(uuid, player.level().getGameTime());
            desperationActive.put(uuid, true);
            headshotKill.put(uuid, false);
            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.DESPERADO, 0), serverPlayer);
            }
        }
    }

    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:desperado"))) return;

        UUID uuid = player.getUUID();
        // Flags are set to false rather than removed. The tick then strips the RPM bonus on its
        // next run, because desperationActive is false.
        desperationActive.put(uuid, false);
        headshotKill.put(uuid, false);
        headshotHit.put(uuid, false);
        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
        }
    }
}
