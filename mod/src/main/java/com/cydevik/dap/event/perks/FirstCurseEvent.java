/*
 * Grants eight rounds for a headshot kill with the first_curse_perk attachment, but only after the
 * player has reloaded and then waited out a delay. Four per-player maps keyed by UUID link the
 * handlers: hits record whether the latest was a headshot, a reload records the time, the tick
 * arms firstHeadshot once the delay has elapsed, and a qualifying kill spends both flags. Until a
 * reload has passed its delay, no kill refills.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.sound.ModSounds;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class FirstCurseEvent {
    /**
     * Latest hit per player, overwritten on each hit, so the kill reads the killing blow's
     * headshot state.
     */
    private static final Map<UUID, Boolean> headshotHit = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> firstHeadshot = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> reloadTime = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> hasReloaded = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:first_curse_perk"))) return;
        headshotHit.put(player.getUUID(), event.isHeadShot());
    }

    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:first_curse_perk"))) return;

        UUID uuid = player.getUUID();
        // Both flags must be true; clearing them makes the refill one-shot until the next reload
        // delay arms it again.
        if (headshotHit.getOrDefault(uuid, false)) {
            if (firstHeadshot.getOrDefault(uuid, false)) {
                headshotHit.put(uuid, false);
                firstHeadshot.put(uuid, false);
                AmmoUtils.addAmmo(gun, 8);
                // Sound is played only on the server, with a null player so nobody is excluded
                // from hearing it.
                if (!player.level().isClientSide && player instanceof ServerPlayer) {
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.AMMO_RECEIVED.get(), SoundSource.PLAYERS, 4.0F, 1.0F);
                }
            }
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:first_curse_perk"))) return;
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;


        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) return;

        float emptyReloadTime = gunIndexOpt.get().getGunData().getReloadData().getCooldown().getEmptyTime();
        long currentTime = player.level().getGameTime();
        boolean _hasReloaded = hasReloaded.getOrDefault(player.getUUID(), false);
        long _reloadTime = reloadTime.getOrDefault(player.getUUID(), 0L);

        // The delay is 20 times the gun's empty reload time in game ticks, e.g. 2.0 gives 40;
        // clearing the reload entries stops it from re-arming on every later tick.
        if (_hasReloaded && (currentTime - _reloadTime) > (emptyReloadTime * 20)) {
            firstHeadshot.put(player.getUUID(), true);
            hasReloaded.remove(player.getUUID());
            reloadTime.remove(player.getUUID());
        }
    }

    public static void onGunReloadEvent(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:first_curse_perk"))) return;
        // Each reload restarts the delay, since a later reload overwrites the stored time.
        hasReloaded.put(player.getUUID(), true);
        reloadTime.put(player.getUUID(), player.level().getGameTime());
    }

    public static void onGunDraw(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:first_curse_perk"))) return;
        if (firstHeadshot.getOrDefault(player.getUUID(), false)) {
            firstHeadshot.put(player.getUUID(), true);
        }
    }
}
