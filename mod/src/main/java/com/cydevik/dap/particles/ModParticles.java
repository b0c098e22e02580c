/*
 * Declares two particle types in the "dap" namespace through a deferred register. The types are
 * created only after register attaches that register to the mod event bus, so the suppliers must
 * not be read before registration has run.
 */
package com.cydevik.dap.particles;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticles {

    // Parçacık türlerini kaydeden register
    public static final DeferredRegister<ParticleType<?>> PARTICLES_TYPES =
            DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "dap");

    // SimpleParticleType(true) -> "overrideLimiter", yani uzaktan da görünür.
    // SimpleParticleType(false) -> Yanına yaklaşmadan göremezsin.
    public static final Supplier<SimpleParticleType> CORRUPTION_PARTICLE =
            PARTICLES_TYPES.register("corruption_particles",
                    () -> new SimpleParticleType(true));

    /**
     * This type also uses the always-visible flag. Its registry name ends in "_particles" and the
     * field name does not, so particle resource files must use the registry name.
     */
    public static final Supplier<SimpleParticleType> LIGHTNING_PARTICLE =
            PARTICLES_TYPES.register("lightning_particles",
                    () -> new SimpleParticleType(true));

    public static void register(IEventBus eventBus) {
        PARTICLES_TYPES.register(eventBus);
    }
}
