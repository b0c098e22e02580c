package com.cydevik.dap.event.perks.normal;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.cydevik.dap.init.ModSounds;
import com.cydevik.dap.utils.AmmoHelper;
import com.cydevik.dap.utils.TaCZHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TripleTapEvent {

    // Хранилище таймстемпов для каждого игрока
    private static final Map<UUID, List<Long>> headshotTimes = new ConcurrentHashMap<>();

    /**
     * Only headshots count, and only while the gun has the triple_tap attachment; other hits leave
     * the player's history untouched.
     */
    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        if (!event.isHeadShot()) return;
        if (!TaCZHelper.hasAttachment(gun, "destiny:triple_tap")) return;

        // Game time is in ticks, so the 40-tick window below is 2 seconds at the normal 20 ticks
        // per second.
        long currentTime = player.level().getGameTime(); // Тики сервера (20 в секунду)

        // 1. Получаем список времен игрока (или создаем новый, если записи нет)
        List<Long> headshotTimes = TripleTapEvent.headshotTimes.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());

        // 2. Добавляем текущий хедшот
        headshotTimes.add(currentTime);

        // 3. Настройки механики
        int timeWindow = 40; // 40 тиков = 2 секунды
        int requiredHits = 3;    // Нужно 3 хедшота

        // 4. Чистим старые записи (фильтруем массив)
        headshotTimes.removeIf(tmpTime -> currentTime - tmpTime > timeWindow);

        // 5. Проверяем условие
        if (headshotTimes.size() >= requiredHits) {
            AmmoHelper.addAmmo(gun,1);
            TaCZHelper.playLocalSound(player, ModSounds.AMMO_RECEIVED.get(), 4.0f, 1.0f);

            // Clearing means a fourth quick headshot starts a new count instead of firing again
            // right away.
            headshotTimes.clear(); // Сбрасываем после срабатывания
        }
    }

    /**
     * Switching to a triple_tap gun throws away any headshot history, so hits made before the draw
     * never count toward a refill.
     */
    public static void onDrawGun(Player player, ItemStack gun) {
        if (!TaCZHelper.hasAttachment(gun, "destiny:triple_tap")) return;

        headshotTimes.remove(player.getUUID());
    }

    // Чистим память при выходе игрока
    public static void onPlayerLogout(UUID uuid) {
        // Without this the map keeps one list per UUID that ever scored a headshot.
        headshotTimes.remove(uuid);
    }
}
