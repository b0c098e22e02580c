/*
 * Grants a one-time reload-speed boost after a headshot kill with a gun carrying the
 * destiny:firefly attachment, and makes the killed target explode. The gun-hurt handler records
 * whether the latest hit was a headshot. onKill turns that into a pending boost and marks the
 * gun's custom data, onGunReload spends the pending boost by adding to the reload-speed attribute,
 * and onPlayerTick removes the boost once the gun's empty-reload time has passed. State is kept
 * per player UUID in static concurrent maps shared by all callers, and onDrawGun and
 * onPlayerLogout wipe it.
 */
package com.cydevik.dap.event.perks.normal;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class FireflyEvent {
    /**
     * Holds the headshot flag of the player's last hit. It is overwritten on every hit, so onKill
     * sees only the hit that came right before the kill.
     */
    private static final Map<UUID, Boolean> headshot = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> canBoost = new ConcurrentHashMap<>();

    /**
     * isBoosted and boostedTime are set together when the attribute is applied and removed
     * together when it expires.
     */
    private static final Map<UUID, Boolean> isBoosted = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> boostedTime = new ConcurrentHashMap<>();

    private static final String RELOAD_SPEED = "ReloadSpeed";

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:firefly")) return;

        headshot.put(player.getUUID(), event.isHeadShot());
    }

    public static void onKill(LivingEntity target, Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:firefly")) return;

        // copyTag gives a copy, so every change below only takes effect once it is written back
        // with gun.set.
        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        UUID uuid = player.getUUID();

        // The flag is consumed here, so one headshot grants at most one pending boost; a body-shot
        // kill leaves it false and grants nothing.
        if (headshot.getOrDefault(uuid, false)) {
            headshot.remove(uuid);
            canBoost.put(uuid, true);

            tag.putBoolean(RELOAD_SPEED, true);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            ExplosionHelper.explosionNormal(0.5f, target.position(), target, player);
        }
    }

    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:firefly")) return;

        double baseValue = player.getAttributes().getValue(GunsmithLib.Attributes.RELOAD_SPEED);
        UUID uuid = player.getUUID();

        // The boost is applied only while the attribute value is below 2.0. From a base of 1.0,
        // the added 1.0 reaches 2.0, so a second boost cannot stack on top.
        if (canBoost.getOrDefault(uuid, false) && baseValue < 2.0) {
            canBoost.remove(uuid);
            boostedTime.put(uuid, player.level().getGameTime());
            isBoosted.put(uuid, true);

            AmmoHelper.addAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED, 1.0);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:firefly")) return;
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        Optional<CommonGunIndex> gunIndexOpt = TimelessAPI.getCommonGunIndex(iGun.getGunId(gun));
        if (gunIndexOpt.isEmpty()) return;

        UUID uuid = player.getUUID();
        long currentTime = player.level().getGameTime();
        long _boostedTime = boostedTime.getOrDefault(uuid, 0L);
        float emptyReloadTime = gunIndexOpt.get().getGunData().getReloadData().getCooldown().getEmptyTime();

        // Expiry compares elapsed game ticks with the gun's empty reload time times 10; for
        // example, an empty time of 2.5 needs more than 25 ticks. boostedTime defaults to 0 but is
        // only read when isBoosted is set.
        if (isBoosted.getOrDefault(uuid, false) && (currentTime - _boostedTime) > emptyReloadTime * 10) {
            AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);

            tag.remove(RELOAD_SPEED);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            isBoosted.remove(uuid);
            boostedTime.remove(uuid);
        }
    }

    /**
     * Drawing the gun strips the marker and drops every pending or active flag for the player by
     * reusing the logout cleanup.
     */
    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:firefly")) return;

        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!gun.has(DataComponents.CUSTOM_DATA)) return;

        tag.remove(RELOAD_SPEED);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        onPlayerLogout(player.getUUID());
    }

    public static void onPlayerLogout(UUID uuid) {
        isBoosted.remove(uuid);
        canBoost.remove(uuid);
        boostedTime.remove(uuid);
        headshot.remove(uuid);
    }
}
