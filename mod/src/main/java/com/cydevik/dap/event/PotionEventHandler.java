/*
 * When the corruption effect leaves an entity, either by removal or by running out, drops that
 * entity's entry from PotionSourceTracker, keyed by its UUID.
 */
package com.cydevik.dap.event;

import com.cydevik.dap.DAPMod;
import com.cydevik.dap.effect.ModEffects;
import com.cydevik.dap.utils.PotionSourceTracker;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * No bus is named, so these handlers listen on the game event bus rather than the mod bus.
 */
@EventBusSubscriber(modid = DAPMod.MOD_ID )
public class PotionEventHandler {

    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        if (event.getEffect().value() == ModEffects.CORRUPTION_EFFECT.value()) {
            PotionSourceTracker.remove(event.getEntity().getUUID());
        }
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        // The effect instance is checked for null before its effect is compared.
        if (event.getEffectInstance() != null && event.getEffectInstance().getEffect().value() == ModEffects.CORRUPTION_EFFECT.value()) {
            PotionSourceTracker.remove(event.getEntity().getUUID());
        }
    }
}
