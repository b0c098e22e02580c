package com.cydevik.dap.event;

import com.cydevik.dap.DAPMod;
import com.cydevik.dap.effect.ModEffects;
import com.cydevik.dap.utils.PotionSourceTracker;

import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Listens on the Forge game bus, default when no bus is given.
 */
@Mod.EventBusSubscriber(modid = DAPMod.MOD_ID )
public class PotionEventHandler {

    /**
     * Clears the tracked source whether the effect is cured or removed by command, so stale
     * sources do not leak.
     */
    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        if (event.getEffect() == ModEffects.CORRUPTION_EFFECT.get()) {
            PotionSourceTracker.remove(event.getEntity().m_20148_());
        }
    }

    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        // Expiry can carry a null instance, hence the check before reading the effect.
        if (event.getEffectInstance() != null && event.getEffectInstance().m_19544_() == ModEffects.CORRUPTION_EFFECT.get()) {
            PotionSourceTracker.remove(event.getEntity().m_20148_());
        }
    }
}
