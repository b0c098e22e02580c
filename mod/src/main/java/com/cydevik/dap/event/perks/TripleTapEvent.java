/*
 * Counts headshots per player for guns with a triple_tap or cloudstrike_perk attachment, keeping
 * recent hit ticks in a static map. Three headshots inside the window trigger the perk and clear
 * the list. With cloudstrike, lightning strikes the target; otherwise one round is added and a
 * sound plays on the server. Drawing a qualifying gun forgets the player's history.
 */
package com.cydevik.dap.event.perks;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.sound.ModSounds;
import com.cydevik.dap.utils.AmmoUtils;
import com.cydevik.dap.utils.ExplosionUtils;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TripleTapEvent {

    private static final Map<UUID, List<Long>> headshotTimes = new ConcurrentHashMap<>();

    public static void onEntityHurtByGun (EntityHurtByGunEvent.Pre event, Player player, ItemStack gun, LivingEntity target) {
        if (!event.isHeadShot()) return;
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:triple_tap")) &&
                !TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:cloudstrike_perk"))) return;

        long currentTime = player.level().getGameTime();

        // The list is keyed by player, not gun, so headshots from different qualifying guns share
        // one count.
        List<Long> headshotTimes = TripleTapEvent.headshotTimes.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());

        headshotTimes.add(currentTime);

        int requiredHits = 3;
        int timeWindow;
        // Cloudstrike wins when both attachments are present and gets 60 ticks instead of 40.
        if (TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:cloudstrike_perk"))) {
            timeWindow = 60;
        } else {
            timeWindow = 40;
        }

        // Pruning runs after the add, and hits exactly timeWindow ticks old are kept. With 40
        // ticks, hits at 100, 130 and 145 drop the first (45 ticks old) and leave two, so nothing
        // fires. With 60 ticks all three stay and lightning strikes.
        headshotTimes.removeIf(tmpTime -> (currentTime - tmpTime) > timeWindow);

        if (headshotTimes.size() >= requiredHits) {
            if (TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:cloudstrike_perk"))) {
                ExplosionUtils.summonLightning(target);
                headshotTimes.clear();
                return;
            }
            AmmoUtils.addAmmo(gun, 1);
            if (!player.level().isClientSide() && player instanceof ServerPlayer) {
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.AMMO_RECEIVED.get(),
                        SoundSource.PLAYERS, 4.0F, 1.0F);
            }
            headshotTimes.clear();
        }
    }

    public static void onDrawGun (Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:triple_tap")) &&
                !TaCZHelper.hasAttachment(gun, ResourceLocation.parse("destiny:cloudstrike_perk"))) return;

        headshotTimes.remove(player.getUUID());
    }
}
