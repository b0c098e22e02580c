/*
 * Clears the recorded effect source for an entity once its corruption effect ends, whether it is
 * removed early or runs out, so the tracker keeps no stale entry for that entity.
 */
package com.cydevik.dap.effect;

import com.cydevik.dap.utils.PotionSourceTracker;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

@EventBusSubscriber(modid = "dap")
public class PotionEventHandler {

    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        if (event.getEffect().value() == ModEffects.CORRUPTION_EFFECT.value()) {
            PotionSourceTracker.remove(event.getEntity().getUUID());
        }
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        // The expired event may carry no effect instance, so the null check must come before its
        // effect is read.
        if (event.getEffectInstance() != null && event.getEffectInstance().getEffect().value() == ModEffects.CORRUPTION_EFFECT.value()) {
            PotionSourceTracker.remove(event.getEntity().getUUID());
        }
    }
}
