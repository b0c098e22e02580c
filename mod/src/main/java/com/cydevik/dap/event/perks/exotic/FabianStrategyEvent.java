package com.cydevik.dap.event.perks.exotic;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.cydevik.dap.init.ModSounds;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * frontLines records per player whether two or more hostiles were nearby at the last tick that
 * changed the mode; the kill bonus reads it.
 */
public class FabianStrategyEvent {
    private static final Map<UUID, Boolean> frontLines = new ConcurrentHashMap<>();

    // При убийстве возвращает 6 выстрелов, если рядом двое или больше противников
    public static void onKill(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:fabian_strategy_perk")) return;

        // With exactly one enemy near, the flag keeps its previous value, as the fire mode does.
        if (frontLines.getOrDefault(player.getUUID(), false)) {
            AmmoHelper.addAmmo(gun, 6);
            TaCZHelper.playLocalSound(player, ModSounds.AMMO_RECEIVED.get(), 4f, 1.0f);
        }
    }

    /**
     * Режим огня переключается на "залповый", если рядом двое или больше противников,
     * и на автоматический, если рядом противников нет.
     *
     * @param player игрок, для которого применяется эффект.
     * @param gun оружие игрока, к которому применяется модификация.
     */
    public static void onPlayerTick(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:fabian_strategy_perk")) return;

        Level level = player.level();
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();

        double range = 3.5;

        // A 7-block cube centred on the player's feet position.
        AABB searchBox = new AABB(x - range, y - range, z - range, x + range, y + range, z + range);

        // захватываем живых враждебных существ для дальнейшей проверки
        List<LivingEntity> nearbyEntities = level.getEntitiesOfClass(LivingEntity.class, searchBox, foundEntity -> {
            // Dead, dying or zero-health entities, the player, and allies are excluded, so only
            // live hostile-side entities count.
            if (!foundEntity.isAlive() || foundEntity.isDeadOrDying()) {
                return false;
            }
            if (foundEntity.getHealth() <= 0) {
                return false;
            }
            if (foundEntity == player) {
                return false;
            }
            return !foundEntity.isAlliedTo(player);
        });

        /* Логика переключения режима стрельбы:
            нет противников "рядом" - автоматический режим огня
            один противник "рядом" - режим огня не меняется
            два или больше противника "рядом" - залповая стрельба */

        if (nearbyEntities.isEmpty()) {
            iGun.setFireMode(gun, FireMode.AUTO);
            frontLines.put(player.getUUID(), false);
        } else if (nearbyEntities.size() > 1) {
            iGun.setFireMode(gun, FireMode.BURST);
            frontLines.put(player.getUUID(), true);
        }
    }

    public static void onPlayerLogout(UUID uuid) {
        frontLines.remove(uuid);
    }
}
