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

/**
 * Per-player perk state keyed by UUID, kept in concurrent maps because it is touched from separate
 * handlers; entries live until clearMaps removes them.
 */
public class DeadManEvent {
    private static final Map<UUID, Integer> headshots = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> headshotTime = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> canBoost = new ConcurrentHashMap<>();
    private static final String RELOAD_SPEED = "ReloadSpeed";

    // Увеличение урона в зависимости от количества хедшотов
    public static void onEntityHurtByGun(EntityHurtByGunEvent.Pre event, Player player, ItemStack gun) {
        // проверка на то, что у оружия перк Dead Man
        if (!TaCZHelper.hasAttachment(gun, "destiny:dead_man_perk")) return;

        UUID uuid = player.getUUID();
        int headshotCount = headshots.getOrDefault(uuid, 0);

        // если был хедшот, то количество хедшотов +1
        if (event.isHeadShot()) {
            // записываем время хедшота
            headshotTime.put(uuid, player.level().getGameTime());

            // The stack is capped at 5 headshots; further headshots still refresh the timestamp
            // above but no longer raise the count or re-arm the reload boost.
            if (headshotCount < 5) {
                headshots.put(uuid, headshotCount + 1);
                // теперь мы можем перезаряжаться быстрее
                canBoost.put(uuid, true);

                // The HUD sync goes only to a server-side player and reports the new count, not
                // the value read before the increment.
                if (!(player.level().isClientSide()) && player instanceof ServerPlayer serverPlayer) {
                    ModMessages.sendToPlayer(new SyncHudPacket(PerkType.CRANIAL_SPIKE, headshotCount + 1), serverPlayer);
                }
            }
        }
        // основной урон
        // чем больше хедшотов - тем больше урон
        float damageMultiplier = org.joml.Math.lerp(1.035f, 1.17f, headshotCount);

        // если игрок не прицеливается - увеличиваем урон
        if (!(TaCZHelper.isAiming(player))) {
            // Hip-fire bonus stacks multiplicatively, e.g. 1.17 * 1.27 ≈ 1.486 at one headshot.
            damageMultiplier *= 1.27f; // увеличиваем урон на 27%
        }

        float newDamage = event.getBaseAmount() * damageMultiplier;

        event.setBaseAmount(newDamage);
    }

    /**
     * Each tick, this adds the RPM bonus while aiming and removes it when not aiming, then ends
     * the reload buff 100 ticks after the last headshot.
     */
    public static void onPlayerTick(Player player, ItemStack gun) {
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) return;

        if (!TaCZHelper.hasAttachment(gun, "destiny:dead_man_perk")) return;

        double baseValue = player.getAttributes().getValue(GunsmithLib.Attributes.RPM);

        if (TaCZHelper.isAiming(player)) {
            // The bonus is added only while the attribute still equals the gun's base RPM, so it
            // is not stacked again on every tick of aiming.
            if(baseValue == iGun.getRPM(gun)) {
                // увеличиваем скорость стрельбы
                AmmoHelper.addAttribute(player, GunsmithLib.Attributes.RPM, 20.0);
            }
        } else {
            // возвращаем обратно
            AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.RPM);
        }

        UUID uuid = player.getUUID();
        long headTime = headshotTime.getOrDefault(uuid, 0L);
        long currentTime = player.level().getGameTime();

        // с помощью DataComponents.CUSTOM_DATA можно использовать nbt-тэги
        // copyTag() - создаёт копию кастомных данных
        // EMPTY - нужно, если предмет ещё ни одного nbt-тэга не получил (возвращает пустой CompoundTag)
        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

        // Если предмет ещё ни одного не имеет - прерываем выполнение, так как
        // в итоге получааем как раз CustomData.EMPTY
        if(!(gun.has(DataComponents.CUSTOM_DATA))) return;

        // длительность в тиках
        float duration = 100f;

        // если прошло больше 100 тиков с последнего хедшота - обнулить бафф
        if(headTime > 0 && currentTime - headTime > duration) {
            // логика на стороне сервера
            if (!(player.level().isClientSide()) && player instanceof ServerPlayer serverPlayer) {
                ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
            }
            // удаляем модификатор перезарядки
            AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
            // Both the tag and the attribute are dropped so the gun and the player agree that the
            // boost is gone.
            tag.remove(RELOAD_SPEED);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            // The stacks end with the buff, so the expiry runs once.
            clearMaps(player);
        }
    }

    public static void clearMaps(Player player) {
        UUID uuid = player.getUUID();
        headshots.remove(uuid);
        headshotTime.remove(uuid);
        canBoost.remove(uuid);
    }

    /**
     * Consumes one armed boost per reload: the reload-speed bonus is 0.4 per stored headshot, e.g.
     * 3 headshots give 1.2.
     */
    public static void onGunReload(Player player, ItemStack gun) {
        // проверка на то, что именно у пушки Dead Man
        if(!TaCZHelper.hasAttachment(gun, "destiny:dead_man_perk")) return;

        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

        if(!(gun.has(DataComponents.CUSTOM_DATA))) return;

        UUID uuid = player.getUUID();

        // если бафф есть
        if (canBoost.getOrDefault(uuid, false)) {
            // увеличиваем скорость перезарядки
            tag.putBoolean(RELOAD_SPEED, true);
            // The old modifier is removed first so reloads replace the bonus instead of stacking
            // it.
            AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
            AmmoHelper.addAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED,
                    (headshots.getOrDefault(player.getUUID(), 0) * 0.4f));
            // Disarms the boost until the next counted headshot.
            canBoost.remove(uuid);
            gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    /**
     * Drawing the gun resets the whole perk: the tag, the attribute, the counters and the HUD.
     * Guns without custom data return early and keep their counters.
     */
    public static void onDrawGun(Player player, ItemStack gun) {
        // проверка на то, что именно у пушки Dead Man
        if(!TaCZHelper.hasAttachment(gun, "destiny:dead_man_perk")) return;

        CompoundTag tag = gun.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();

        if(!(gun.has(DataComponents.CUSTOM_DATA))) return;
        // удаляем тэг перезарядки
        tag.remove(RELOAD_SPEED);
        // убираем модификатор перезарядки
        AmmoHelper.removeAttribute(player, GunsmithLib.Attributes.RELOAD_SPEED);
        gun.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // обнуляем счётчики
        clearMaps(player);
        if (!(player.level().isClientSide()) && player instanceof ServerPlayer serverPlayer) {
            ModMessages.sendToPlayer(new SyncHudPacket(PerkType.NONE, 0), serverPlayer);
        }
    }
}
