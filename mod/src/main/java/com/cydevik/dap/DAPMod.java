/*
 * Mod entry point: the constructor takes the mod event bus and passes it to four registration
 * helpers for effects, particles, sounds and network messages, then returns. A nested client-side
 * subscriber binds sprite-set providers to two of the particle types registered here.
 */
package com.cydevik.dap;

import com.mojang.logging.LogUtils;
import com.cydevik.dap.effect.ModEffects;
import com.cydevik.dap.network.ModMessages;
import com.cydevik.dap.particles.CorruptionParticle;
import com.cydevik.dap.particles.LightningParticle;
import com.cydevik.dap.particles.ModParticles;
import com.cydevik.dap.sound.ModSounds;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

import org.slf4j.Logger;

@Mod(DAPMod.MOD_ID)
public class DAPMod {
    public static final String MOD_ID = "dap";
    /**
     * Shared logger for the mod, obtained once through the game's logging utility.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    public DAPMod(IEventBus bus) {

        ModEffects.register(bus);

        ModParticles.register(bus);

        ModSounds.register(bus);

        ModMessages.register(bus);


    }

    /**
     * Dist.CLIENT keeps this class from being loaded on a dedicated server, where the particle
     * rendering classes it refers to are not present.
     */
    @EventBusSubscriber(modid = DAPMod.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvent {
        @SubscribeEvent
        public static void registerParticleProvider(RegisterParticleProvidersEvent event) {
            // get() reads the particle type from the ModParticles registration that the
            // constructor passed the bus to.
            event.registerSpriteSet(ModParticles.CORRUPTION_PARTICLE.get(), CorruptionParticle.Provider::new);
            event.registerSpriteSet(ModParticles.LIGHTNING_PARTICLE.get(), LightningParticle.Provider::new);
        }
    }
}
