/*
 * Declares two simple particle types under the "dap" namespace through a deferred register; the
 * suppliers resolve only after register has attached PARTICLES_TYPES to the mod event bus and
 * registration has run.
 */
package com.cydevik.dap.init;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticles {

    public static final DeferredRegister<ParticleType<?>> PARTICLES_TYPES =
            DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "dap");

    /**
     * The true argument is SimpleParticleType's override-limiter flag, so these particles are
     * shown even when the client's particle setting would thin them out.
     */
    public static final Supplier<SimpleParticleType> CORRUPTION_PARTICLE =
            PARTICLES_TYPES.register("corruption_particles", () -> new SimpleParticleType(true));

    public static final Supplier<SimpleParticleType> LIGHTNING_PARTICLE =
            PARTICLES_TYPES.register("lightning_particles", () -> new SimpleParticleType(true));

    /**
     * Call once with the mod event bus during startup, before either supplier is read.
     */
    public static void register(IEventBus eventBus) {
        PARTICLES_TYPES.register(eventBus);
    }
}
