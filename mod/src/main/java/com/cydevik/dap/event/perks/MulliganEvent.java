/*
 * Gives guns with the mulligan attachment a chance to refund a round after a missed shot. Three
 * static maps keyed by player UUID hold the state: firing marks a shot as missed and records its
 * game time, a gun hit clears the mark, and the tick hook treats a mark still set more than 10
 * ticks after the shot as a miss. It then rolls for a one-round refund and, more than 20 ticks
 * after the shot, resets the HUD message.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.network.SyncHudPacket;
import com.cydevik.dap.sound.ModSounds;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.PerkType;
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

public class MulliganEvent {
    // Tied to player
    private static final Map<UUID, Boolean> missedShot = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> shotTime = new ConcurrentHashMap<>();
    /**
     * Marks that a roll happened so the HUD can be reset later; it is set whether or not the roll
     * succeeded.
     */
    private static final Map<UUID, Boolean> bulletRefunded = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(Player player, ItemStack gun) {
        // Checks if gun has attachments
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:mulligan"))) return;

        // A hit clears the miss mark set by onGunFire; it has to arrive within the 10-tick window
        // the tick hook waits, or the shot is rolled as a miss.
        missedShot.put(player.getUUID(), false);
    }

    public static void onGunFire(Player player, ItemStack gun) {
        // Checks if gun has attachments
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:mulligan"))) return;

        missedShot.put(player.getUUID(), true);
        shotTime.put(player.getUUID(), player.level().getGameTime());
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:mulligan"))) return;

        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        UUID uuid = player.getUUID();
        long currentTime = player.level().getGameTime();
        // An absent shot time reads as 0, but the roll also needs the miss mark, which onGunFire
        // sets together with the time.
        long shotT = shotTime.getOrDefault(uuid, 0L);

        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) return;

        int magazineSize = gunIndexOpt.get().getGunData().getAmmoAmount();
        ResourceLocation ammoId = gunIndexOpt.get().getGunData().getAmmoId();

        // A full magazine skips the roll and leaves the miss mark in place.
        if (
                iGun.getCurrentAmmoCount(gun) < magazineSize && missedShot.getOrDefault(uuid, false)
                        && currentTime - shotT > 10
        ) {
            // Chance in percent by ammo type: 20 for special or heavy, 35 for primary, and 0 for
            // any other ammo, which never refunds.
            int chance = 0;

            if (ammoId.equals(ResourceLocation.parse("destiny:ammo_special")) ||
                    ammoId.equals(ResourceLocation.parse("destiny:ammo_heavy"))) {
                chance = 20;
            } else if (ammoId.equals(ResourceLocation.parse("destiny:ammo_primary"))) {
                chance = 35;
            }

            // nextInt(100) returns 0 to 99, so a chance of 35 succeeds for 35 of the 100 values.
            if (player.getRandom().nextInt(100) < chance) {
                AmmoUtils.addAmmo(gun, 1);
                if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                    ModMessages.sendToPlayer(new SyncHudPacket(PerkType.MULLIGAN, 0), serverPlayer);
                    player.level().playSound(
                            null,
                            player.getX(), player.getY(), player.getZ(),
                            ModSounds.AMMO_RECEIVED.get(),
                            SoundSource.PLAYERS,
                            4.0f, 1.0f
                    );
                }
            }

            // Clearing the mark limits each missed shot to one roll.
            missedShot.put(uuid, false);
            bulletRefunded.put(uuid, true);
        }

        // Hide message after 1 second
        if (bulletRefunded.getOrDefault(uuid, false) && currentTime - shotT > 20) {
            bulletRefunded.put(uuid, false);
            if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
            }
        }
    }
}
