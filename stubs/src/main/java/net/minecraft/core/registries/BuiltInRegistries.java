// Stand-in (stubs/) for Minecraft's built-in registries that the mod registers into or reads.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;

/**
 * Only three registries, each empty until classes register into it.
 */
public class BuiltInRegistries {
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(ResourceLocation.withDefaultNamespace("mob_effect"));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = new Registry<>(ResourceLocation.withDefaultNamespace("particle_type"));
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(ResourceLocation.withDefaultNamespace("sound_event"));
}
