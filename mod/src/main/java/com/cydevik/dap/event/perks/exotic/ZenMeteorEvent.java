/*
 * Runs the Dynamite shot for the gun with id destiny:zen_meteor. Every entity hit sets off a small
 * explosion, and every block hit a 0.5 explosion. The third kill arms dynamite, adding a round and
 * switching to BURST, and the next entity hit doubles base damage with a larger blast.
 * ClearDynamite ends it by resetting the gun to SEMI and wiping all three maps, so kill progress
 * is also lost on reload, on draw, on timeout, or when the mode goes back to SEMI.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.cydevik.dap.init.ModSounds;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.ExplosionHelper;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class ZenMeteorEvent {

    /**
     * Per-player Zen Meteor state. Dynamite is the empowered shot, lastKillTime is the time of the
     * last kill, and killCount counts kills toward 3.
     */
    private static final Map<UUID, Boolean> dynamite = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastKillTime = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> killCount = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun, LivingEntity target) {

        if (!TaCZHelper.getGunId(gun).equals("destiny:zen_meteor")){
            return;
        }

        float damage;
        float range;

        // Damage and radius are fixed before ClearDynamite runs, so the empowered hit still gets
        // the 6-block, 7.5-damage blast while the kill count is cleared.
        if (dynamite.getOrDefault(player.getUUID(), false)) {
            float newDamage = event.getBaseAmount() * 2.0f;
            event.setBaseAmount(newDamage);
            damage = 7.5f;
            range = 6f;

            ClearDynamite(player);
        }
        else {
            damage = 1.5f;
            range = 2f;
        }
        ExplosionHelper.explosionCustomDmg(range, target.position(), target, player, damage);
    }

    public static void onKill(Player player, ItemStack gun) {

        if (!TaCZHelper.getGunId(gun).equals("destiny:zen_meteor")){
            return;
        }

        IGun iGun = IGun.getIGunOrNull(gun);

        if (iGun == null) {
            return;
        }

        UUID uuid = player.getUUID();
        lastKillTime.put(uuid, player.level().getGameTime());
        // The third kill is not written back. Until dynamite is cleared the stored count stays at
        // 2, so each further kill takes the else branch again and adds another round.
        int currentKills = killCount.getOrDefault(uuid, 0) + 1;

        if (currentKills < 3) {
            killCount.put(uuid, currentKills);
        }
        else {
            dynamite.put(uuid, true);
            AmmoHelper.addAmmo(gun, 1);

            iGun.setFireMode(gun, FireMode.BURST);

            TaCZHelper.sendPerkMessage(player, PerkType.DYNAMITE, 0);
            TaCZHelper.playLocalSound(player, ModSounds.AMMO_RECEIVED.get(), 4, 1);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {

        if (!TaCZHelper.getGunId(gun).equals("destiny:zen_meteor")){
            return;
        }

        IGun iGun = IGun.getIGunOrNull(gun);

        if (iGun == null) {
            return;
        }

        long currentTime = player.level().getGameTime();
        long lastKill = lastKillTime.getOrDefault(player.getUUID(), 0L);
        float duration = 100f;

        // The first matching check ends dynamite: the gun is back in SEMI, more than 100 ticks
        // have passed since the last kill, or the magazine is empty. Example: a last kill at tick
        // 500 clears it at tick 601.
        if (dynamite.getOrDefault(player.getUUID(), false)) {
            if (iGun.getFireMode(gun) == FireMode.SEMI) {
                ClearDynamite(player);
            }
            else if (lastKill > 0L && (currentTime - lastKill) > duration) {
                ClearDynamite(player);
            }
            else if (iGun.getCurrentAmmoCount(gun) == 0) {
                ClearDynamite(player);
            }
        }
    }

    public static void onGunReload(Player player, ItemStack gun) {

        if (!TaCZHelper.getGunId(gun).equals("destiny:zen_meteor")){
            return;
        }

        ClearDynamite(player);
    }

    private static void ClearDynamite(Player player) {
        // This works on the main-hand item, not the gun the caller holds. When that item is not a
        // gun, everything is skipped, the maps included.
        ItemStack gun = player.getMainHandItem();

        IGun iGun = IGun.getIGunOrNull(gun);

        if (iGun == null) {
            return;
        }

        TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
        iGun.setFireMode(gun, FireMode.SEMI);

        onPlayerLogout(player.getUUID());
    }

    public static void onDrawGun(Player player, ItemStack gun) {

        if (!TaCZHelper.getGunId(gun).equals("destiny:zen_meteor")){
            return;
        }

        ClearDynamite(player);
    }

    public static void onPlayerLogout(UUID uuid) {
        dynamite.remove(uuid);
        killCount.remove(uuid);
        lastKillTime.remove(uuid);
    }

    public static void onAmmoHitBlock(AmmoHitBlockEvent event, Player player, ItemStack gun) {

        if (!TaCZHelper.getGunId(gun).equals("destiny:zen_meteor")){
            return;
        }

        Vec3 hitPos = event.getHitResult().getLocation();

        // Block hits get a fixed 0.5 explosion, whether or not dynamite is armed.
        ExplosionHelper.explosionNormal( 0.5f, hitPos, player, player);
    }
}
