/*
 * Stacks a damage bonus from kills with a bad_juju_perk gun. Each kill refreshes lastKillTime,
 * raises killCount up to 5 with a HUD update, adds 36 ammo and plays a sound. Hurt events scale
 * base damage by interpolating on the current count. The tick handler clears the stacks once 110
 * ticks pass after the last kill, and drawing the gun clears them at once.
 */
package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.init.ModSounds;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.PerkType;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class BadJujuEvent {
 private static final Map<UUID, Integer> killCount = new ConcurrentHashMap<>();
 private static final Map<UUID, Long> lastKillTime = new ConcurrentHashMap<>();

 public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event,
                                      Player player,
                                      ItemStack gun,
                                      LivingEntity target) {
   if(!TaCZHelper.hasAttachment(gun, "destiny:bad_juju_perk")) return;

   // The count is read before the kill is credited, so the killing hit itself uses the previous
   // stacks.
   int currentKills = killCount.getOrDefault(player.getUUID(), 0);

   //Каждый килл сдвигает множитель урона на 0.2 интерполяции
   float damageMultiplier;
   if(target instanceof Player){
       // currentKills reaches at most 5, so 5 * 0.2 = 1.0 ends at 1.5x against players and 2x
       // against others.
       damageMultiplier = org.joml.Math.lerp(1.0f, 1.5f, currentKills * 0.2f);
   } else {
       // Example: 3 kills give lerp(1, 2, 0.6) = 1.6x against mobs and 1.3x against players.
       damageMultiplier = org.joml.Math.lerp(1.0f, 2.0f, currentKills * 0.2f);
   }
   float newDamage = event.getBaseAmount() * damageMultiplier;
   event.setBaseAmount(newDamage);
 }

 public static void onKill(Player player, ItemStack gun){
     if(!TaCZHelper.hasAttachment(gun, "destiny:bad_juju_perk")) return;

     UUID uuid = player.getUUID();

     lastKillTime.put(uuid, player.level().getGameTime());

     int currentKills = killCount.getOrDefault(uuid, 0);
     // At 5 kills the count and HUD stay put, but the kill time is still refreshed and ammo is
     // still added.
     if (currentKills < 5) {
         killCount.put(uuid, currentKills + 1);

         TaCZHelper.sendPerkMessage(player, PerkType.STRING_OF_CURSES, currentKills + 1);
     }

     AmmoHelper.addAmmo(gun, 36);
     TaCZHelper.playLocalSound(player, ModSounds.AMMO_RECEIVED.get(), 1.5f, 1.0f);
 }

 public static void onPlayerTick(Player player, ItemStack gun){
     if(!TaCZHelper.hasAttachment(gun, "destiny:bad_juju_perk")) return;

     UUID uuid = player.getUUID();
     long currentTime = player.level().getGameTime();
     long lastKill = lastKillTime.getOrDefault(uuid, 0L);

     float duration = 110.0f;

     // The positive check skips players with no recorded kill, so the NONE message is not sent
     // every tick. Example: a kill at tick 1000 is cleared at tick 1111.
     if(lastKill > 0L && (currentTime - lastKill) > duration){
         clearKillCount(player);
     }
 }

 /**
  * Clears both maps and tells the HUD to show NONE; onPlayerLogout clears the same maps without
  * sending a message.
  */
 private static void clearKillCount(Player player){
        killCount.remove(player.getUUID());
        lastKillTime.remove(player.getUUID());

        TaCZHelper.sendPerkMessage(player, PerkType.NONE, 0);
 }

 public static void onDrawGun(Player player, ItemStack gun){
        if(!TaCZHelper.hasAttachment(gun, "destiny:bad_juju_perk")) return;

        clearKillCount(player);
 }

    public static void onPlayerLogout(UUID uuid){
        killCount.remove(uuid);
        lastKillTime.remove(uuid);
    }
}
