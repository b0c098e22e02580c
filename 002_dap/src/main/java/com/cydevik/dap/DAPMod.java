package com.cydevik.dap;

import com.mojang.logging.LogUtils;
import com.cydevik.dap.effect.ModEffects;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.particles.CorruptionParticle;
import com.cydevik.dap.particles.LightningParticle;
import com.cydevik.dap.particles.ModParticles;
import com.cydevik.dap.sound.ModSounds;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Mod entry point; the id "dap" namespaces every registry entry and the overlay/event
 * subscriptions below.
 */
@Mod(DAPMod.MOD_ID)
public class DAPMod {
    public static final String MOD_ID = "dap";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Registration only queues deferred registers on the mod bus; entries exist after the registry
     * events fire, so nothing here may call get() on them.
     */
    public DAPMod(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();

        ModEffects.register(bus);

        ModParticles.register(bus);

        ModSounds.register(bus);

        ModMessages.register(bus);


    }

    /**
     * Client-only so particle rendering classes are never loaded on a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = DAPMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvent {
        @SubscribeEvent
        public static void registerParticleProvider(RegisterParticleProvidersEvent event) {
            // Particle types must already be registered by ModParticles; get() would fail if this
            // ran before registry events.
            event.registerSpriteSet(ModParticles.CORRUPTION_PARTICLE.get(), CorruptionParticle.Provider::new);
            event.registerSpriteSet(ModParticles.LIGHTING_PARTICLE.get(), LightningParticle.Provider::new);
        }
    }
}
