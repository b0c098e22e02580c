package com.cydevik.dap.effect;

import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dap")
public class PotionEventHandler {

    /**
     * Drops the recorded source when corruption is removed early, so a later infection does not
     * inherit a stale source.
     */
    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        if (event.getEffect() == ModEffects.CORRUPTION_EFFECT.get()) {
            PotionSourceTracker.remove(event.getEntity().m_20148_());
        }
    }

    /**
     * The expired instance may be null, so it is checked before its effect is compared.
     */
    @SubscribeEvent
    public static void onEffectExpired(MobEffectEvent.Expired event) {
        if (event.getEffectInstance() != null && event.getEffectInstance().m_19544_() == ModEffects.CORRUPTION_EFFECT.get()) {
            PotionSourceTracker.remove(event.getEntity().m_20148_());
        }
    }
}
