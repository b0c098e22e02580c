/*
 * Gives a chance to refund one round after a missed shot with a gun carrying destiny:mulligan.
 * onGunFire marks the shot as a miss and stamps its time, and a gun hit clears the mark.
 * onPlayerTick treats the shot as missed once more than 10 ticks pass with the mark still set.
 * State is per player UUID in static maps, and a refund shows a perk message that the tick handler
 * clears later.
 */
package com.cydevik.dap.event.perks.normal;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.init.ModSounds;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class MulliganEvent {
    private static final Map<UUID, Boolean> missedShot = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> shotTime = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> bulletRefunded = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:mulligan")) return;

        missedShot.remove(player.getUUID());
    }

    public static void onGunFire(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:mulligan")) return;

        missedShot.put(player.getUUID(), true);
        shotTime.put(player.getUUID(), player.level().getGameTime());
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:mulligan")) return;
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        UUID uuid = player.getUUID();
        long currentTime = player.level().getGameTime();
        long shotT = shotTime.getOrDefault(uuid, 0L);

        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) return;
        int magazineSize = gunIndexOpt.get().getGunData().getAmmoAmount();
        ResourceLocation ammoId = gunIndexOpt.get().getGunData().getAmmoId();

        // A refund is only considered when the magazine is below its configured size, so a full
        // magazine never gets an extra round.
        if (iGun.getCurrentAmmoCount(gun) < magazineSize && missedShot.getOrDefault(uuid, false) && (currentTime - shotT) > 10) {
            // The ammo ids destiny:ammo_special and destiny:ammo_heavy lower the odds from 35 to
            // 20.
            int chance = 35;
            if (ammoId.equals(ResourceLocation.parse("destiny:ammo_special")) || ammoId.equals(ResourceLocation.parse("destiny:ammo_heavy"))) {
                chance = 20;
            }

            if (TaCZHelper.doWithChance(chance)) {
                AmmoHelper.addAmmo(gun, 1);

                TaCZHelper.sendPerkMessage(player, PerkType.MULLIGAN, 0);
                TaCZHelper.playLocalSound(player, ModSounds.AMMO_RECEIVED.get(), 4.0f, 1.0f);
            }

            // The miss is consumed whether or not the roll succeeds. bulletRefunded is set in both
            // cases, so the message reset below still runs more than 20 ticks after the shot.
            missedShot.remove(uuid);
            bulletRefunded.put(uuid, true);
        }

        // More than 20 ticks after the shot the perk message is cleared, and so is the flag.
        if (bulletRefunded.getOrDefault(uuid, false) && (currentTime - shotT) > 20) {
            bulletRefunded.remove(uuid);
            TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
        }
    }

    public static void onPlayerLogout(UUID uuid) {
        missedShot.remove(uuid);
        shotTime.remove(uuid);
        bulletRefunded.remove(uuid);
    }
}
