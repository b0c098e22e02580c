/*
 * Gives headshot rewards to guns with the precision_slug attachment. A headshot raises that hit's
 * base damage by 25% and tags the gun ReloadSpeed. It adds 30 RPM through an attribute while that
 * attribute is below the gun's RPM plus one, arms a one-time reload-speed bonus, and shows
 * ROADBORN on the HUD. The next reload spends the armed bonus by adding 1.0 reload speed. Once 200
 * ticks pass after the latest headshot, the tick handler removes both attributes and the tag and
 * sends NONE. Each headshot resets that timer.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.item.IGun;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.network.SyncHudPacket;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mod.chloeprime.gunsmithlib.GunsmithLib;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class ChaperoneEvent {

    private static final Map<UUID, Boolean> canBoost = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> isBoosted = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> boostedTime = new ConcurrentHashMap<>();

    private static final String RELOAD_SPEED = "ReloadSpeed";

    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event,
                                         Player player,
                                         ItemStack gun) {
         if(!TaCZHelper.hasAttachment(gun, "destiny:precision_slug")) return;

         IGun iGun = IGun.getIGunOrNull(gun);
         if(iGun == null)return;

         if(event.isHeadShot()) {

             CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
             // The whole headshot effect, damage included, is skipped when the gun has no custom
             // data.
             if (!gun.has(DataComponents.CUSTOM_DATA)) return;

             UUID uuid = player.getUUID();

             float damageMultiplier = 1.25f;
             float newDamage = event.getBaseAmount() * damageMultiplier;
             event.setBaseAmount(newDamage);

             canBoost.put(uuid, true);
             isBoosted.put(uuid, true);
             // Each headshot restarts the 200-tick window.
             boostedTime.put(uuid, player.level().getGameTime());

             tag.putBoolean(RELOAD_SPEED, true);

             gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

             // Example: an attribute value of 600 against a gun RPM of 600 passes, because 600 <
             // 601; the bonus is added only while this check holds.
             if(player.getAttributes().getValue(GunsmithLib.Attributes.RPM) < iGun.getRPM(gun) + 1){
                 AmmoHelper.addAttribute(player, GunsmithLib.Attributes.RPM, 30.0);
             }
             // The HUD packet is sent only from the server side and only to a server player.
             if(!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer){
                 ModMessages.sendToPlayer(new SyncHudPacket(PerkType.ROADBORN, 0), serverPlayer);
             }
         }
    }

    public static void onGunReload(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:precision_slug")) return;

        double baseValue = player.getAttributes().getValue(GunsmithLib.Attributes.RELOAD_SPEED);

        UUID uuid = player.getUUID();

        // A single armed bonus is spent by one reload, and only while the reload-speed attribute
        // reads below 2.
        if(canBoost.getOrDefault(uuid, false) && baseValue < 2){
            AmmoHelper.addAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED, 1.0);
            canBoost.remove(uuid);
        }
    }

    public static void onPlayerTick(Player player, ItemStack gun){
        if (!TaCZHelper.hasAttachment(gun, "destiny:precision_slug")) return;

        // A gun without custom data returns here, so the expiry and attribute removal do not run
        // for it.
        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if(!gun.has(DataComponents.CUSTOM_DATA)) return;

        long currentTime = player.level().getGameTime();
        float duration = 200.0f;

        UUID uuid = player.getUUID();

        boolean _isBoosted = isBoosted.getOrDefault(uuid, false);
        long _boostTime = boostedTime.getOrDefault(uuid, 0L);

        // Example: a headshot at tick 500 expires on the first tick after 700.
        if(_isBoosted && (currentTime - _boostTime) > duration){
            AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.RPM);
            AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);

            isBoosted.remove(uuid);
            boostedTime.remove(uuid);

            tag.remove(RELOAD_SPEED);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

            if(!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer){
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
            }
        }
    }

    /**
     * Drawing the gun clears the tag and map state but leaves the attributes to the dispatcher,
     * whose ClearAttributes takes them off before this runs.
     */
    public static void onDrawGun(Player player, ItemStack gun){
        if (!TaCZHelper.hasAttachment(gun, "destiny:precision_slug")) return;

        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if(!gun.has(DataComponents.CUSTOM_DATA)) return;

        tag.remove(RELOAD_SPEED);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        // The map entries are cleared with the same method used on logout.
        onPlayerLogout(player.getUUID());
    }

    /**
     * Only the maps are cleared; attributes and the gun's tag are left as they are.
     */
    public static void onPlayerLogout(UUID uuid){
        isBoosted.remove(uuid);
        canBoost.remove(uuid);
        boostedTime.remove(uuid);
    }
}
